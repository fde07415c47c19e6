/*
 * Pushes local library changes to the server. Each public sync method loads the rows of one model
 * whose shouldSyncWithServer flag is true and sends one LibraryController request per row, chosen
 * by action type. It clears the flag and action type only when the reply reports SUCCESS. A null
 * or failed reply leaves the row flagged, so the next sync sends it again. Rows whose action type
 * has no branch are skipped and stay flagged.
 */
package com.solritra.controller;

import com.solritra.controller.enumeration.ResponseStatus;
import com.solritra.controller.request.DeleteBookmarkRequest;
import com.solritra.controller.request.MarkFinishedRequest;
import com.solritra.controller.request.ReviewAudiobookRequest;
import com.solritra.controller.request.SaveBookmarkRequest;
import com.solritra.controller.request.SaveProgressRequest;
import com.solritra.controller.request.UpdateBookmarkRequest;
import com.solritra.controller.response.LibraryResponse;
import com.solritra.controller.response.ReviewAudiobookResponse;
import com.solritra.controller.response.SaveBookmarkResponse;
import com.solritra.controller.response.SaveProgressResponse;
import com.solritra.persistence.LibraryDAO;
import com.solritra.persistence.model.BaseModel;
import com.solritra.persistence.model.Bookmark;
import com.solritra.persistence.model.Chapter;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.persistence.model.Progress;
import com.solritra.persistence.model.Review;
import com.solritra.persistence.model.enumeration.ActionType;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import java.util.List;

@EBean(scope = EBean.Scope.Singleton)
public class CacheController {

    @Bean
    LibraryDAO libraryDAO;
    @Bean
    LibraryController libraryController;

    public void syncBookmarks(){
        // Rows are handled one at a time in list order, and each branch acts on its own reply.
        List<BaseModel> items = libraryDAO.getAll(Bookmark.class, "shouldSyncWithServer", true);

        for(BaseModel model : items){
            Bookmark b = (Bookmark)model;
            if( b.getActionType() == ActionType.ACTION_UPDATE){
                updateBookmark(b);
            }else if(b.getActionType() == ActionType.ACTION_DELETE){
                deleteBookmark(b);
            }else if(b.getActionType() == ActionType.ACTION_SAVE){
                saveBookmark(b);
            }
        }
    }

    /**
     * Sends the bookmark's code and note; on success the row is kept but no longer marked for
     * sync.
     */
    private void updateBookmark(Bookmark bookmark){
        UpdateBookmarkRequest request = new UpdateBookmarkRequest(bookmark.getCode(), bookmark.getNote());
        SaveBookmarkResponse response = (SaveBookmarkResponse) libraryController.updateBookmark(request);

        if(response != null && response.getResponseStatus() == ResponseStatus.SUCCESS){
            bookmark.setShouldSyncWithServer(false);
            bookmark.setActionType(null);
            bookmark.save();
        }
    }

    private void deleteBookmark(Bookmark bookmark){
        DeleteBookmarkRequest request = new DeleteBookmarkRequest(bookmark.getCode());
        LibraryResponse response = libraryController.deleteBookmark(request);

        // The local row is removed only after the server confirms, so a failed delete is retried
        // on the next sync.
        if(response != null && response.getResponseStatus() == ResponseStatus.SUCCESS){
            bookmark.delete();
        }
    }

    /**
     * The server returns the saved bookmark as a new object, so the local row is replaced rather
     * than updated.
     */
    private void saveBookmark(Bookmark bookmark){
        SaveBookmarkRequest request = new SaveBookmarkRequest(bookmark.getPosition(), bookmark.getChapter().getCode(), bookmark.getNote(), bookmark.getLibraryAudiobookCode());
        SaveBookmarkResponse response = (SaveBookmarkResponse)libraryController.saveBookmark(request);

        if(response != null && response.getResponseStatus() == ResponseStatus.SUCCESS){
            // The server's bookmark gets the local audiobook link copied over before it is saved.
            Bookmark nb = response.getBookmark();
            nb.setAudiobook(bookmark.getAudiobook());
            //Chapter will have a different local copy
            nb.setChapter(libraryDAO.get(Chapter.class, bookmark.getChapter().getCode()));
            nb.save();
            //Delete old bookmark
            bookmark.delete();
        }
    }

    /**
     * Only ACTION_SAVE progress rows are sent; other action types stay flagged.
     */
    public void syncProgress(){
        List<BaseModel> items = libraryDAO.getAll(Progress.class, "shouldSyncWithServer", true);

        for(BaseModel model : items){
            Progress p = (Progress)model;
            if( p.getActionType() == ActionType.ACTION_SAVE){
                updateProgress(p);
            }
        }
    }

    /**
     * Uses the first LibraryAudiobook linked to the progress row. With no linked audiobook nothing
     * is sent and the row stays flagged.
     */
    private void updateProgress(Progress progress){
        List<LibraryAudiobook> audiobooks = progress.items();

        if(audiobooks != null && audiobooks.size() > 0){
            LibraryAudiobook audiobook = audiobooks.get(0);
            SaveProgressRequest request = new SaveProgressRequest(progress.getPosition(), audiobook.getCode(), progress.getUpdateDate(), progress.getChapter().getCode());
            SaveProgressResponse response = (SaveProgressResponse) libraryController.saveProgress(request);

            if(response != null && response.getResponseStatus() == ResponseStatus.SUCCESS){
                // The local update date is replaced by the server's modified date, so both sides
                // hold the same timestamp.
                progress.setUpdateDate(response.getModifiedDate());
                progress.setShouldSyncWithServer(false);
                progress.setActionType(null);
                progress.save();
            }
        }

    }

    /**
     * Only ACTION_UPDATE audiobook rows are sent.
     */
    public void syncLibraryAudiobooks(){
        List<BaseModel> items = libraryDAO.getAll(LibraryAudiobook.class, "shouldSyncWithServer", true);

        for(BaseModel model : items){
            LibraryAudiobook a = (LibraryAudiobook)model;
            if( a.getActionType() == ActionType.ACTION_UPDATE){
                updateLibraryAudiobook(a);
            }
        }
    }

    private void updateLibraryAudiobook(LibraryAudiobook audiobook){
        // The finished flag comes from the completed date: any non-null date sends true, and null
        // sends false.
        MarkFinishedRequest request = new MarkFinishedRequest(audiobook.getCode(), audiobook.getCompletedDate() == null ? false : true);
        LibraryResponse response = libraryController.markFinished(request);

        if(response != null && response.getResponseStatus() == ResponseStatus.SUCCESS){
            audiobook.setShouldSyncWithServer(false);
            audiobook.setActionType(null);
            audiobook.save();
        }
    }

    /**
     * Only ACTION_SAVE review rows are sent.
     */
    public void syncReviews(){
        List<BaseModel> items = libraryDAO.getAll(Review.class, "shouldSyncWithServer", true);

        for(BaseModel model : items){
            Review r = (Review)model;
            if( r.getActionType() == ActionType.ACTION_SAVE){
                saveReview(r);
            }
        }
    }

    private void saveReview(Review review){
        ReviewAudiobookRequest request = new ReviewAudiobookRequest(review.getAudiobookCode(), review.getHeadline(), review.getRating(), review.getBody());
        ReviewAudiobookResponse response = (ReviewAudiobookResponse)libraryController.reviewAudiobook(request);

        if(response != null && response.getResponseStatus() == ResponseStatus.SUCCESS){
            // The server's review id becomes the local code, linking the row to its server copy.
            review.setCode(response.getReviewId());
            review.setShouldSyncWithServer(false);
            review.setActionType(null);
            review.save();
        }
    }

}
