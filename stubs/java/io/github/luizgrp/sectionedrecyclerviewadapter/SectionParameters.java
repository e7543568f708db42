// Stand-in for the SectionedRecyclerViewAdapter library (io.github.luizgrp), written for this
// project. It holds only the members the app calls.
package io.github.luizgrp.sectionedrecyclerviewadapter;

/** Layout resources of one section: the item layout, plus an optional header and footer layout. */
public final class SectionParameters {
    final int itemResourceId;
    final Integer headerResourceId;
    final Integer footerResourceId;

    private SectionParameters(Builder builder) {
        itemResourceId = builder.itemResourceId;
        headerResourceId = builder.headerResourceId;
        footerResourceId = builder.footerResourceId;
    }

    public static class Builder {
        private final int itemResourceId;
        private Integer headerResourceId;
        private Integer footerResourceId;

        public Builder(int itemResourceId) {
            this.itemResourceId = itemResourceId;
        }

        public Builder headerResourceId(int headerResourceId) {
            this.headerResourceId = headerResourceId;
            return this;
        }

        public Builder footerResourceId(int footerResourceId) {
            this.footerResourceId = footerResourceId;
            return this;
        }

        public SectionParameters build() {
            return new SectionParameters(this);
        }
    }
}
