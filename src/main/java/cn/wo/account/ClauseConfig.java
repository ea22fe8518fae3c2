/*
 * Plain data holder for a clause configuration. A ClauseConfig carries a numeric type, a title and
 * one ClauseGroup; the group carries display integers and a list of ClauseItem entries, and each
 * item carries a name, url, text content and version. Every getter returns its field as stored and
 * every setter replaces it without validation. Int fields start at 0 and references at null until
 * set.
 */
package cn.wo.account;

import java.util.List;

public class ClauseConfig {
    private int type;
    private String title;
    private ClauseGroup group;

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Null until setGroup is called.
     */
    public ClauseGroup getGroup() {
        return group;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setGroup(ClauseGroup group) {
        this.group = group;
    }

        /**
         * Static nested, so items can be created without a ClauseConfig instance.
         */
        public static class ClauseItem{
            private String name;
            private String url;
            private String content;
            private int version;
            private int itemType;

            public String getName() {
                return name;
            }

            public int getVersion() {
                return version;
            }

            public String getUrl() {
                return url;
            }

            public int getItemType() {
                return itemType;
            }

            public String getContent() {
                return content;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public void setVersion(int version) {
                this.version = version;
            }

            public void setItemType(int itemType) {
                this.itemType = itemType;
            }
        }

        /**
         * Static nested as well, so a group can be built on its own and attached later with
         * setGroup.
         */
        public static class ClauseGroup{
            private int style;
            private int mode;
            private int level;
            private List<ClauseItem> items;

            public int getStyle() {
                return style;
            }

            public int getMode() {
                return mode;
            }

            public int getLevel() {
                return level;
            }

            /**
             * Returns the very list passed to setItems, not a copy, so changes made through either
             * reference are seen by both; it is null if setItems was never called.
             */
            public List<ClauseItem> getItems() {
                return items;
            }

            public void setStyle(int style) {
                this.style = style;
            }

            public void setMode(int mode) {
                this.mode = mode;
            }

            public void setLevel(int level) {
                this.level = level;
            }

            public void setItems(List<ClauseItem> items) {
                this.items = items;
            }


    }
}
