/*
 * Request type that adds no fields or behavior of its own, passing the keyword and all four
 * paginations unchanged to SearchStoreRequest.
 */
package com.solritra.controller.request;

import com.solritra.controller.model.Pagination;

public class AutocompleteStoreRequest extends SearchStoreRequest{

    public AutocompleteStoreRequest(String keyword, Pagination pagination, Pagination authorPagination, Pagination narratorPagination, Pagination publisherPagination) {
        super(keyword, pagination, authorPagination, narratorPagination, publisherPagination);
    }
}
