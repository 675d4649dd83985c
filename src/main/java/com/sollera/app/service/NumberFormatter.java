/*
 * Declares text formatting for totals, deltas and graph scale values.
 */
package com.sollera.app.service;

public interface NumberFormatter {
  String formatTotalNumber(int number);
  String formatDeltaNumber(int number);
  String formatGraphScaleNumber(double number);
}
