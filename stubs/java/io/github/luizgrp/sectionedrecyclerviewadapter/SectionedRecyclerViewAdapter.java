// Stand-in for the SectionedRecyclerViewAdapter library (io.github.luizgrp), written for this
// project. It holds only the members the app calls.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Lays out its sections one after another: each section's header, items and footer.
 * Counts are read from the sections on every call, so notifyDataSetChanged() picks up changes.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int HEADER = 0;
    private static final int ITEM = 1;
    private static final int FOOTER = 2;

    private final List<Section> sections = new ArrayList<>();
    private final List<String> tags = new ArrayList<>();
    // Every added section gets its own block of three view types (nextBase only grows), so a
    // recycled holder is only handed back to the section, and layout, that created it.
    private final Map<Section, Integer> typeBase = new HashMap<>();
    private final Map<Integer, Section> sectionByBase = new HashMap<>();
    private int nextBase = 0;

    public SectionedRecyclerViewAdapter() {
    }

    public String addSection(Section section) {
        return addSection(UUID.randomUUID().toString(), section);
    }

    public String addSection(String tag, Section section) {
        int index = tags.indexOf(tag);
        if (index >= 0) {
            sections.set(index, section);
        } else {
            tags.add(tag);
            sections.add(section);
        }
        if (!typeBase.containsKey(section)) {
            typeBase.put(section, nextBase);
            sectionByBase.put(nextBase, section);
            // Here each section takes three view types; the library reserves six per section, the
            // extra ones for loading, failed and empty rows, which this stub cannot show.
            nextBase += 3;
        }
        return tag;
    }

    public void removeAllSections() {
        sections.clear();
        tags.clear();
        typeBase.clear();
        sectionByBase.clear();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections) {
            count += section.getSectionItemsTotal();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        for (Section section : sections) {
            int size = section.getSectionItemsTotal();
            if (position < size) {
                return typeBase.get(section) + rowKind(section, position, size);
            }
            position -= size;
        }
        throw new IndexOutOfBoundsException("No row at adapter position " + position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Section section = sectionByBase.get(viewType - viewType % 3);
        SectionParameters params = section.parameters;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType % 3) {
            case HEADER:
                return section.getHeaderViewHolder(inflater.inflate(params.headerResourceId, parent, false));
            case FOOTER:
                return section.getFooterViewHolder(inflater.inflate(params.footerResourceId, parent, false));
            default:
                return section.getItemViewHolder(inflater.inflate(params.itemResourceId, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        for (Section section : sections) {
            int size = section.getSectionItemsTotal();
            if (position < size) {
                switch (rowKind(section, position, size)) {
                    case HEADER:
                        section.onBindHeaderViewHolder(holder);
                        break;
                    case FOOTER:
                        section.onBindFooterViewHolder(holder);
                        break;
                    default:
                        section.onBindItemViewHolder(holder, position - (section.hasHeader() ? 1 : 0));
                }
                return;
            }
            position -= size;
        }
        throw new IndexOutOfBoundsException("No row at adapter position " + position);
    }

    /** HEADER, ITEM or FOOTER for a position inside a section of the given size. */
    private static int rowKind(Section section, int positionInSection, int size) {
        if (section.hasHeader() && positionInSection == 0) {
            return HEADER;
        }
        if (section.hasFooter() && positionInSection == size - 1) {
            return FOOTER;
        }
        return ITEM;
    }
}
