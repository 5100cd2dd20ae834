/*
 * Holds the data type for one option in a radio-style choice list.
 */
package galteto.android.common;

public class RadioBtnTool {

    /**
     * One choice of a radio group: its title, its value and whether it is the chosen one.
     */
    public static class RadioBean<T> {
        /**
         * Set on the chosen option; nothing here keeps only one option set per list.
         */
        public boolean isSelect;
        public String title;
        public T data;

        public RadioBean(boolean isSelect, String title, T data) {
            this.isSelect = isSelect;
            this.title = title;
            this.data = data;
        }
    }
}
