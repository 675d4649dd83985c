/*
 * Names call categories that select error titles and descriptions.
 */
package com.sollera.app.service;

public enum CallType {
  OAuth,
  Register,
  Facebook,
  JGM
}
