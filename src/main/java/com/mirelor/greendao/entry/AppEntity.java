/*
 * Plain data holder with a Long id and six other fields, filled either by the all-fields
 * constructor or by the no-argument constructor plus setters.
 */
package com.mirelor.greendao.entry;

/**
 * An app the user picked to verify with, one row of App_Session (AppVODao).
 */
public class AppEntity {
    /**
     * Boxed so it can stay null; the DAOs in this package bind a null id so that SQLite picks the
     * key.
     */
    private Long id;
    private String app;
    private String name;
    private String cnName;
    private String enName;
    private String doc_type;
    /**
     * A primitive, so it is 0 rather than null when never set.
     */
    private int sort;

    public AppEntity() {
    }

    /**
     * Assigns every field exactly as given, nulls included, with no checks.
     */
    public AppEntity(Long id, String app, String name, String cnName, String enName, String doc_type, int sort) {
        this.id = id;
        this.app = app;
        this.name = name;
        this.cnName = cnName;
        this.enName = enName;
        this.doc_type = doc_type;
        this.sort = sort;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCnName() {
        return cnName;
    }

    public void setCnName(String cnName) {
        this.cnName = cnName;
    }

    public String getEnName() {
        return enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public String getDoc_type() {
        return doc_type;
    }

    public void setDoc_type(String doc_type) {
        this.doc_type = doc_type;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
