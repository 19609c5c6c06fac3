/*
 * Maps a title's combined template reply, holding the overview details and the production-status
 * entries, each under the JSON key of its template.
 */
package com.google.guava.model.imdb;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The combined answer of the title templates: one key per template asked for.
 */
public class MainDetail {
    @Expose
    @SerializedName("title-overview-details")
    public Details details;
    @Expose
    @SerializedName("title-production-status")
    public List<ProductionStatus> titleProductionStatus;
}
