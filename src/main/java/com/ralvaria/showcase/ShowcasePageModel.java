/*
 * Immutable holder for one help page: title and content string resource ids plus an optional
 * Target; a null target means an evenly dimmed page.
 */
package com.ralvaria.showcase;

import com.ralvaria.showcase.target.Target;

public class ShowcasePageModel {

    private int title;
    private int content;
    private Target target;

    public ShowcasePageModel(int title, int content, Target target) {
        this.title = title;
        this.content = content;
        this.target = target;
    }

    public int getContent() {
        return content;
    }

    public Target getTarget() {
        return target;
    }

    public int getTitle() {
        return title;
    }
}
