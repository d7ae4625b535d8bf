/*
 * Groups two result listeners: Get passes a Status together with typed data, while Set passes only
 * the Status.
 */
package com.ralverio.connect.response;

import com.ralverio.connect.model.Status;

public final class Callback {

    public interface Get<T> {

        void onResult(Status info, T data);

    }

    public interface Set {

        void onResult(Status info);

    }
}
