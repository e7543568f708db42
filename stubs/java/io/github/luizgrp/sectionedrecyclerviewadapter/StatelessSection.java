// Stand-in for the SectionedRecyclerViewAdapter library (io.github.luizgrp), written for this
// project. It holds only the members the app calls.
package io.github.luizgrp.sectionedrecyclerviewadapter;

/** The section type the app extends; it adds nothing to Section. */
public abstract class StatelessSection extends Section {
    public StatelessSection(SectionParameters parameters) {
        super(parameters);
    }
}
