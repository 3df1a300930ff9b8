package com.telrirex.news.settings.dto;

/**
 * FeedbackRequest model class has the parameters of a request
 * in Feedback screen.
 */
public class FeedbackRequest {

    /**
     * Field names match neither the keys sendFeedBack posts nor one casing style; the dialog
     * builds its own parameter map instead of this object.
     */
    public String emailID;
    public String Name;
    public String Message;
    public String Subject;

}
