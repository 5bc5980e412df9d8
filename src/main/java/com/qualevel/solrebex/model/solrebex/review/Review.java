package com.qualevel.solrebex.model.solrebex.review;

/**
 * The in-app review the user sends: a rating and an optional comment.
 */
public class Review {
    int rating;
    String comment;

    public Review(int rating, String comment) {
        this.rating = rating;
        this.comment = comment;
    }
}
