/*
 * Holds a tree of catalogue columns: the top level lists columns, each column may nest a list of
 * the same type, and a selected flag marks the chosen one, as the home screen does.
 */
package com.mivalio.model;

import java.util.List;

/** The catalogue's columns: groups of categories, each with an id, a name and its own columns. */
public class CategoryResponse {
    private DataDTO data;

    public DataDTO getData() {
        return data;
    }

    public static class DataDTO {
        private List<ColsDTO> cols;

        public List<ColsDTO> getCols() {
            return cols;
        }

        public static class ColsDTO {
            private String id;
            private String name;
            private List<ColsDTO> cols;
            /**
             * A plain boolean, so false until setSelected runs; isSelected and getSelected return
             * it alike.
             */
            private boolean selected;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public List<ColsDTO> getCols() {
                return cols;
            }

            public boolean isSelected() {
                return selected;
            }

            public boolean getSelected() {
                return selected;
            }

            public void setSelected(boolean selected) {
                this.selected = selected;
            }
        }
    }
}
