package com.fenrobex.diagnosis;

/** High-level lag categories. */
public enum LagCategory {
  /**
   * Each title key shares its "fenrobex.diagnosis.<name>." prefix with the evidence key used
   * in DiagnosisEngine, so renaming one means renaming both.
   */
  RENDER_BOUND("fenrobex.diagnosis.render_bound.title"),
  CLIENT_TICK_BOUND("fenrobex.diagnosis.client_tick_bound.title"),
  SERVER_TICK_BOUND("fenrobex.diagnosis.server_tick_bound.title"),
  GC_STUTTER("fenrobex.diagnosis.gc_stutter.title"),
  CHUNK_IO("fenrobex.diagnosis.chunk_io.title"),
  NETWORK("fenrobex.diagnosis.network.title"),
  UNKNOWN("fenrobex.diagnosis.unknown.title");

  private final String titleKey;

  LagCategory(String titleKey) {
    this.titleKey = titleKey;
  }

  public String titleKey() {
    return titleKey;
  }
}
