/*
 * Carries a feedback message and a way to reach its sender, both stored as given with no checks.
 * Unlike the other requests here, it holds no user_id.
 */
package com.vellevan.ewalking.model.net;

public class FeedBackRequest extends BaseRequest {
    private String content;
    private String contact;

    /**
     * @return the content
     */
    public String getContent() {
        return content;
    }

    /**
     * @param content
     *            the content to set
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * @return the contact
     */
    public String getContact() {
        return contact;
    }

    /**
     * @param contact
     *            the contact to set
     */
    public void setContact(String contact) {
        this.contact = contact;
    }
}
