/*
 * Stand-in for the MoPub native ads SDK (not served here): a plain stand-in that loads no ad.
 */
package com.mopub.nativeads;

/**
 * Keeps only the layout id; unlike MoPub's, these id setters discard their arguments.
 */
public class ViewBinder {
    public final int layoutId;

    ViewBinder(int layoutId) {
        this.layoutId = layoutId;
    }

    public static class Builder {
        private final int layoutId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder titleId(int id) { return this; }
        public Builder textId(int id) { return this; }
        public Builder iconImageId(int id) { return this; }
        public Builder callToActionId(int id) { return this; }
        public Builder privacyInformationIconImageId(int id) { return this; }
        public Builder mainImageId(int id) { return this; }

        public ViewBinder build() {
            return new ViewBinder(layoutId);
        }
    }
}
