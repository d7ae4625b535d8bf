// Stand-in for the Fabric SDK (io.fabric.sdk.android), a crash-reporting service's start-up
// library that is no longer served. A Kit is one service that Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
