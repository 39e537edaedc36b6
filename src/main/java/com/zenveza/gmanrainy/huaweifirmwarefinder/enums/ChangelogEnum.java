/*
 * Holds one changelog entry: a language name and the changelog text for it.
 */
package com.zenveza.gmanrainy.huaweifirmwarefinder.enums;

public class ChangelogEnum {
    public String language = null;
    public String changelog = null;

    public ChangelogEnum(String language, String changelog){
        this.language = language;
        this.changelog = changelog;
    }
}
