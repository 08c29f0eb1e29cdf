/*
 * Plain holder that the database helpers fill and the list adapters read. Each query sets only the
 * fields its columns map to, so the other fields keep their Java defaults of 0 or null.
 */
package com.aldenix.biology1.paramedical;

public class ContentItem
{

    /**
     * Filled from the favourite table's position column, which FavouriteDatabaseHelper filters on
     * as the chapter id.
     */
    int position;
    /**
     * SelectableVideoAdapter compares this with its selection and uses it in the video file name.
     */
    int listPosition;
    /**
     * Set from the Video rowid in getVideo and from the UniqueId column in the favourites query.
     */
    int uniqueId;
    /**
     * No setter exists for this field, so it stays 0 unless code in this package assigns it
     * directly.
     */
    int categoryId;
    String key;
    String chapterName;
    String title;
    String videoName;
    /**
     * Holds a file name that the adapters append to their asset video folder path.
     */
    String thumbnail;
    String iap;
    String appName;
    String dlink;
    String audioTranscript;
    /**
     * Only getCategory sets this, from InformationURL.
     */
    String informationUrl;


    public void setUniqueId(int uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getAppName() {
        return appName;
    }

    public String getChapterName() {
        return chapterName;
    }

    public String getDlink() {
        return dlink;
    }

    public String getIap() {
        return iap;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getKey() {
        return key;
    }

    public int getListPosition() {
        return listPosition;
    }

    public int getPosition() {
        return position;
    }

    /**
     * This setter stores nothing, and neither do setInfoDetails or setCategoryTitle. Values
     * passed to them cannot be read back.
     */
    public void setCategoryTitleValue(String categoryTitle) {

    }

    public String getThumbnail() {
        return thumbnail;
    }


    public void setInfoDetails(String infoDetails) {

    }

    public String getAudioTranscript() {
        return audioTranscript;
    }

    public void setAudioTranscript(String audioTranscript) {
        this.audioTranscript = audioTranscript;
    }

    public void setInformationUrl(String informationUrl) {
        this.informationUrl = informationUrl;
    }

    public String getInformationUrl() {
        return informationUrl;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public String getTitle() {
        return title;
    }

    public void setCategoryTitle(String categoryTitle) {


    }

    public String getVideoName() {
        return videoName;
    }

    public void setAppName(String appName) {
        this.appName = appName;

    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public void setDlink(String dlink) {
        this.dlink = dlink;
    }

    public void setIap(String iap) {
        this.iap = iap;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setListPosition(int listPosition) {
        this.listPosition = listPosition;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
