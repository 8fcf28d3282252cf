/*
 * Abstract RecyclerView adapter that declares no members; concrete subclasses must implement the
 * required Adapter methods.
 */
package com.calderex.adapters.Adapter;

import androidx.recyclerview.widget.RecyclerView;

public abstract class CompanyAllMessageAdapter extends RecyclerView.Adapter {
}
