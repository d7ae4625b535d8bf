/*
 * An empty public class in this package; it declares no members.
 */
package com.quanoto;

public class DataBindingInfo {
}
