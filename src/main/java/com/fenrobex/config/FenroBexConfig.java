package com.fenrobex.config;

/**
 * Configuration for Lag Detective.
 *
 * <p>Stored as JSON in the Fabric config directory as {@code fenrobex.json}.</p>
 */
public final class FenroBexConfig {
  /** Sampling interval in milliseconds. */
  public int samplingIntervalMs = 1000;

  /** Number of samples kept in the rolling history. */
  public int historyLength = 120;

  /** If true, enables receiving server metrics broadcast packets. */
  public boolean enableServerBroadcastPackets = true;

  /** If true, the report includes system info. */
  public boolean includeSystemInfoInReport = true;

  /** If true, show confirmation before opening external links. */
  public boolean confirmExternalLinks = true;

  /** Clamps values to their valid ranges. */
  public void sanitize() {
    // Valid ranges are samplingIntervalMs 250..10000 and historyLength 30..600. The defaults of
    // 1000ms × 120 samples cover two minutes. Clamping twice gives the same result, so repeated
    // calls are fine.
    if (samplingIntervalMs < 250)
      samplingIntervalMs = 250;
    if (samplingIntervalMs > 10_000)
      samplingIntervalMs = 10_000;

    if (historyLength < 30)
      historyLength = 30;
    if (historyLength > 600)
      historyLength = 600;
  }
}
