package com.sollera.app.service;

/**
 * Supplies the SolleRaApi instance; clearApi lets callers discard the current one.
 */
public interface SolleRaApiBuilder {
  SolleRaApi getApi();
  void clearApi();
}
