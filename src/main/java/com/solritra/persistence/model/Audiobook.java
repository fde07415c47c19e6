/*
 * Represents one audiobook as an ActiveAndroid table row that can also be filled from JSON, with
 * unknown JSON properties ignored. Annotated columns are persisted, while the list, promotion,
 * user-rating and sample fields live only on the object. Chapters and bookmarks are loaded on
 * demand with getMany through the child tables' "audiobook" column and then sorted. The chapter
 * list and the chapter count are cached on first use. Equality and hashing use only code, so code
 * must be set before instances are compared or placed in hash-based collections.
 */
package com.solritra.persistence.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.solritra.controller.ServerAddresses;
import com.solritra.controller.enumeration.PromotionType;
import com.solritra.controller.enumeration.PurchaseType;
import com.solritra.controller.model.Product;
import com.solritra.persistence.model.enumeration.ActionType;
import com.solritra.persistence.model.enumeration.ChapterFileFormat;
import com.solritra.persistence.model.enumeration.ProviderType;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.builder.CompareToBuilder;

@Table(name = "audiobook")
@JsonIgnoreProperties(ignoreUnknown = true)
public class Audiobook extends BaseModel {
    /**
     * Because the column is unique with REPLACE on conflict, saving a second row with the same
     * code replaces the stored row instead of failing. The JSON "id" property lands here.
     */
    @Column(name = "code", index = true, onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    @JsonProperty("id")
    private Integer code;

    @Column(name = "title", index = true)
    private String title;

    @Column(name = "subtitle", index = true)
    private String subtitle;

    @Column(name = "description")
    private String description;

    @Column(name = "rating")
    private Float rating;

    /**
     * Filled from the JSON property "streetDate".
     */
    @Column(name = "releaseDate")
    @JsonProperty("streetDate")
    private Date releaseDate;

    /**
     * getRuntime multiplies this value by 1000 in int arithmetic, so the result stays in range
     * only for stored values up to 2147483.
     */
    @Column(name = "runtime")
    private Integer runtime;

    @Column(name = "coverUrl")
    private String coverUrl;

    @Column(name="abridged")
    private boolean abridged;

    @Column(name="providerAudiobookId")
    @Getter
    private String providerAudiobookId;

    @Column(name="providerType")
    private ProviderType providerType;

    @Column(name = "chapterFileFormat")
    private ChapterFileFormat chapterFileFormat;

    @Column(name = "numberOfRatings")
    private Integer numberOfRatings;

    @Column(name = "publisher")
    private Publisher publisher;

    /**
     * setOnSale writes this column, but isOnSale derives its answer from productList and does not
     * read this column.
     */
    @Column(name="onSale")
    private boolean onSale;

    @JsonProperty("narratorList")
    @Getter
    @Setter
    private List<Narrator> narratorList;

    @JsonProperty("authorList")
    @Getter
    @Setter
    private List<Author> authorList;

    @JsonProperty("genreList")
    @Getter
    @Setter
    private List<Genre> genreList;

    /**
     * Null until chapters() first runs, and then reused. It is neither a column nor the same list
     * as chapterList.
     */
    private List<Chapter> chapters;

    @Getter
    @Setter
    private List<Product> productList;

    @Getter
    @Setter
    private PromotionType promotionType;

    private int timeLeft = -1;

    /**
     * A value of -1 means the chapters have not been counted yet. getTotalNumberOfChapters
     * replaces it with the real count on first call.
     */
    private int totalNumberOfChapters = -1;

    @Getter
    @Setter
    @JsonProperty("seriesList")
    private List<Series> seriesList;

    @Setter
    @Getter
    private List<Chapter> chapterList;

    @Getter
    @Setter
    private Integer wishListItemId;

    @Getter
    @Setter
    private Integer libraryAudiobookId;

    @Getter
    @Setter
    private Float userRating;

    @Getter
    @Setter
    private String providerSampleUrl;

    private boolean availableInTerritory;
    private boolean drmFree;


    public ProviderType getProviderType() {
        return providerType;
    }

    public void setProviderType(ProviderType providerType) {
        this.providerType = providerType;
    }

    public ChapterFileFormat getChapterFileFormat() {
        return chapterFileFormat;
    }

    public void setChapterFileFormat(ChapterFileFormat chapterFileFormat) {
        this.chapterFileFormat = chapterFileFormat;
    }

    public boolean isAvailableInTerritory() {
        return availableInTerritory;
    }

    public boolean isDrmFree() {
        return drmFree;
    }

    public void setDrmFree(boolean drmFree) {
        this.drmFree = drmFree;
    }

    public void setAvailableInTerritory(boolean availableInTerritory) {
        this.availableInTerritory = availableInTerritory;
    }

    public Integer getNumberOfRatings() {
        return numberOfRatings;
    }

    public void setNumberOfRatings(Integer numberOfRatings) {
        this.numberOfRatings = numberOfRatings;
    }

    public Date getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(Date releaseDate) {
        this.releaseDate = releaseDate;
    }

    public List<Series> getSeriesList() {
        return seriesList;
    }

    public void setSeriesList(List<Series> seriesList) {
        this.seriesList = seriesList;
    }

    public Float getRating() {
        return rating;
    }

    public void setRating(Float rating) {
        this.rating = rating;
    }

    // Stored in seconds, returned in milliseconds.
    public Integer getRuntime() {
        // For example, a stored 125 is returned as 125000. A null stays null, which avoids
        // unboxing.
        return this.runtime == null ? null : this.runtime * 1000;
    }

    public void setRuntime(Integer runtime) {
        this.runtime = runtime;
    }

    public String getCoverUrl() {
        // Relative paths get BASE_URL prepended, for example "/c/1.jpg" becomes BASE_URL +
        // "/c/1.jpg". The prefix test is case-sensitive. coverUrl must be non-null, because
        // calling startsWith on null throws NullPointerException.
        if ((!this.coverUrl.startsWith("http://")) && (!this.coverUrl.startsWith("https://"))) {
            return ServerAddresses.BASE_URL.getValue().concat(this.coverUrl);
        } else {
            return this.coverUrl;
        }
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isAbridged() {
        return abridged;
    }

    public void setAbridged(boolean abridged) {
        this.abridged = abridged;
    }

    public Publisher getPublisher() {
        return publisher;
    }

    public void setPublisher(Publisher publisher) {
        this.publisher = publisher;
    }

    public boolean isOnSale() {
        // The first RETAIL product decides the result, and any later RETAIL products are not
        // looked at. A null list, or a list with no RETAIL product, gives false.
        if(this.productList != null) {
            for (Product product : this.productList) {
                if (product.getPurchaseType() == PurchaseType.RETAIL) {
                    return product.isOnSale();
                }
            }
        }
        return false;
    }

    public void setOnSale(boolean onSale) {
        this.onSale = onSale;
    }

    public List<Bookmark> bookmarks() {
        // Loads the bookmark rows whose "audiobook" column points at this row. Removals are made
        // on a copy so that the loop over the original list does not raise
        // ConcurrentModificationException.
        List<Bookmark> bookmarks = getMany(Bookmark.class, "audiobook");
        List<Bookmark> filteredBookmarks = new ArrayList<>(bookmarks);

        for (Bookmark bookmark : bookmarks) {
            // Hides bookmarks that are marked for deletion and still waiting to be deleted on the
            // server. A bookmark marked for deletion with the sync flag false stays in the result.
            if (bookmark.getActionType() == ActionType.ACTION_DELETE && bookmark.shouldSyncWithServer()) {
                // remove relies on Bookmark.equals. The identical object always matches, and
                // otherwise a bookmark with the same non-null code matches. Only the first equal
                // entry is removed.
                filteredBookmarks.remove(bookmark);
            }
        }

        // Sorts by chapter number and then by position, and CompareToBuilder puts nulls first. An
        // exception, such as one from a bookmark without a chapter, is only printed, and the list
        // is then returned with no guaranteed order.
        try {
            Collections.sort(filteredBookmarks, new Comparator<Bookmark>() {
                @Override
                public int compare(Bookmark bookmark, Bookmark bookmark2) {
                    return new CompareToBuilder()
                            .append(bookmark.getChapter().getChapterNumber(), bookmark2.getChapter().getChapterNumber())
                            .append(bookmark.getPosition(), bookmark2.getPosition())
                            .toComparison();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filteredBookmarks;
    }

    public int getTotalNumberOfChapters() {
        // The first call loads the chapters, which may query the database, and caches the count.
        // If 12 chapters load, later calls return 12 without reloading, even if rows change
        // afterwards.
        if (this.totalNumberOfChapters == -1) {
            this.totalNumberOfChapters = this.chapters().size();
        }
        return this.totalNumberOfChapters;
    }

    public List<Chapter> chapters() {
        // The list is fetched once per object. Later calls return the same list instance, so
        // database changes are not seen and changes a caller makes to the list alter the cache.
        if (this.chapters == null) {
            this.chapters = getMany(Chapter.class, "audiobook");
            //Order after retrieving from DB

            Collections.sort(this.chapters, new Comparator<Chapter>() {
                @Override
                public int compare(Chapter chapter1, Chapter chapter2) {
                    // Orders by part and then by chapter, so part 1 chapter 3 comes before part 2
                    // chapter 1. CompareToBuilder puts null numbers first.
                    return new CompareToBuilder().append(chapter1.getPartNumber(), chapter2.getPartNumber()).append(chapter1.getChapterNumber(), chapter2.getChapterNumber()).toComparison();
                }
            });
        }
        return this.chapters;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Audiobook that = (Audiobook) o;

        // this.code must be non-null or a NullPointerException is thrown. Because of the getClass
        // check, an Audiobook never equals an Audiobook_ with the same code.
        return this.code.equals(that.code);
    }

    @Override
    public int hashCode() {
        int result = 0;
        // This works out to code.hashCode(), which matches equals, and it throws if code is null.
        result = 31 * result + this.code.hashCode();
        return result;
    }
}
