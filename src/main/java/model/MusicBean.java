/*
 * Holds a song title; the lock screen shows it when one is set.
 */
package model;

public class MusicBean {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
