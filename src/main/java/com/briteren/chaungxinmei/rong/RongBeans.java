package com.briteren.chaungxinmei.rong;

import com.briteren.chaungxinmei.entity.AddressEntity;

/**
 * EventBus events. Subscribers ignore an event whose flag is false.
 */
public class RongBeans {

    /**
     * Account change: primary names it ("balance", "order", "login", "quit", "portrait", "nickname", ...),
     * secondary carries the new value where there is one.
     */
    public static class StringPairFlagBean {
        private final String primary;
        private final String secondary;
        private final boolean marked;

        public StringPairFlagBean(String primary, boolean marked) {
            this(primary, null, marked);
        }

        public StringPairFlagBean(String primary, String secondary, boolean marked) {
            this.primary = primary;
            this.secondary = secondary;
            this.marked = marked;
        }

        public String getPrimary() {
            return primary;
        }

        public String getSecondary() {
            return secondary;
        }

        public boolean isMarked() {
            return marked;
        }
    }

    /**
     * Order change ("pay", "evaluate", deal types); count is the list position where one is given.
     */
    public static class StringIntFlagBean {
        private final String name;
        private final boolean selected;
        private final int count;

        public StringIntFlagBean(String name, boolean selected) {
            this(name, selected, -1);
        }

        public StringIntFlagBean(String name, boolean selected, int count) {
            this.name = name;
            this.selected = selected;
            this.count = count;
        }

        public String getName() {
            return name;
        }

        public boolean isSelected() {
            return selected;
        }

        public int getCount() {
            return count;
        }
    }

    /**
     * Group change: first names it ("nickname", "portrait", "notice", "add", "kick"), then its values.
     */
    public static class TripleStringFlagBean {
        private final String first;
        private final String second;
        private final String third;
        private final boolean marked;

        public TripleStringFlagBean(String first, boolean marked) {
            this(first, null, null, marked);
        }

        public TripleStringFlagBean(String first, String second, boolean marked) {
            this(first, second, null, marked);
        }

        public TripleStringFlagBean(String first, String second, String third, boolean marked) {
            this.first = first;
            this.second = second;
            this.third = third;
            this.marked = marked;
        }

        public String getFirst() {
            return first;
        }

        public String getSecond() {
            return second;
        }

        public String getThird() {
            return third;
        }

        public boolean isMarked() {
            return marked;
        }
    }

    /**
     * Address picked, edited or deleted (label "select", "edit", "delete").
     */
    public static class AddressBean {
        private final String label;
        private final AddressEntity address;
        private final boolean checked;

        public AddressBean(String label, AddressEntity address, boolean checked) {
            this.label = label;
            this.address = address;
            this.checked = checked;
        }

        public String getLabel() {
            return label;
        }

        public AddressEntity getAddress() {
            return address;
        }

        public boolean isChecked() {
            return checked;
        }
    }

    /**
     * Address saved: the list reloads.
     */
    public static class SwitchState {
        private final boolean on;

        public SwitchState(boolean on) {
            this.on = on;
        }

        public boolean isOn() {
            return on;
        }
    }

    /**
     * Goods added to the cart: the cart reloads.
     */
    public static class SelectedState {
        private final boolean selected;

        public SelectedState(boolean selected) {
            this.selected = selected;
        }

        public boolean isSelected() {
            return selected;
        }
    }

    /**
     * Order placed from the cart: the cart deletes the ordered rows.
     */
    public static class EnabledState {
        private final boolean ready;

        public EnabledState(boolean ready) {
            this.ready = ready;
        }

        public boolean isReady() {
            return ready;
        }
    }

    /**
     * Partner info saved.
     */
    public static class ToggleState {
        private final boolean active;

        public ToggleState(boolean active) {
            this.active = active;
        }

        public boolean isActive() {
            return active;
        }
    }

    /**
     * Performance total (subtitle) of one period (title).
     */
    public static class TitledFlagBean {
        private final boolean flagged;
        private final String title;
        private final String subtitle;

        public TitledFlagBean(boolean flagged, String title, String subtitle) {
            this.flagged = flagged;
            this.title = title;
            this.subtitle = subtitle;
        }

        public boolean isFlagged() {
            return flagged;
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }
    }

    /**
     * Forced sign-out pushed by the server; payload is the raw push text.
     */
    public static class LabelToggleBean {
        private final boolean flag;
        private final String payload;

        public LabelToggleBean(boolean flag, String payload) {
            this.flag = flag;
            this.payload = payload;
        }
    }

    /**
     * WeChat pay finished successfully.
     */
    public static class VisibleState {
        private final boolean visible;

        public VisibleState(boolean visible) {
            this.visible = visible;
        }

        public boolean isVisible() {
            return visible;
        }
    }

    /**
     * Fruit game round over.
     */
    public static class FlagState {
        private final boolean enabled;

        public FlagState(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }
}
