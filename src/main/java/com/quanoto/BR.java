/*
 * Integer ids for bindable properties: 0 is _all and 1 is presenter.
 */
package com.quanoto;

public class BR {
  public static final int _all = 0;

  public static final int presenter = 1;
}
