/*
 * Stand-in for Firebase Dynamic Links' builder: with no link domain and no link server here, the
 * short link task always fails, so callers fall back to the long link.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DynamicLink {
    public static class Builder {
        private Uri link;

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            // Already failed when returned, unlike the SDK's network-bound task.
            return Tasks.forException(new IllegalStateException("No dynamic link domain for " + link));
        }
    }
}
