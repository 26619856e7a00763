package co.ronash.pushe;

import co.ronash.pushe.data.DataList;
import co.ronash.pushe.data.DataMap;

public class Event {
    private String name;
    private DataMap data;

    /**
     * Private, so events are made only through Builder.
     */
    private Event(String name, DataMap data) {
        this.name = name;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    /**
     * Package-private: code outside this package can read only the name.
     */
    DataMap getData() {
        return data;
    }

    /**
     * Builder class for events
     */
    public static class Builder {
        private String name;
        private DataMap data;

        /**
         * Create new event builder with given name
         *
         * @param name name of the event
         */
        public Builder(String name) {
            // The name is stored as given, with no check for null or empty.
            this.name = name;
            data = new DataMap();
        }

        /**
         * Put a key/value pair in the event.
         *
         * @param key   The key string
         * @param value The string value
         * @return The event builder instance itself, can be used to chain method calls.
         */
        public Builder put(String key, String value) {
            data.put(key, value);
            return this;
        }

        /**
         * Put a key/value pair in the event.
         *
         * @param key   The key string
         * @param value The integer value
         * @return The event builder instance itself, can be used to chain method calls.
         */
        public Builder put(String key, int value) {
            data.put(key, value);
            return this;
        }

        /**
         * Put a key/value pair in the event.
         *
         * @param key   The key string
         * @param value The boolean value
         * @return The event builder instance itself, can be used to chain method calls.
         */
        public Builder put(String key, boolean value) {
            data.put(key, value);
            return this;
        }

        /**
         * Put a key/value pair in the event.
         *
         * @param key   The key string
         * @param value The double value
         * @return The event builder instance itself, can be used to chain method calls.
         */
        public Builder put(String key, double value) {
            data.put(key, value);
            return this;
        }

        /**
         * Put a key/value pair in the event.
         *
         * @param key    The key string
         * @param values The string array value
         * @return The event builder instance itself, can be used to chain method calls.
         */
        public Builder put(String key, String[] values) {
            // The local list shadows the field, so the event map must be reached as this.data. A
            // null array throws NullPointerException in the loop; an empty array stores an empty
            // list under the key.
            DataList data = new DataList();
            // Elements are copied into the list now, so later changes to the caller's array do not
            // reach the event.
            for (String value : values) {
                data.add(value);
            }
            this.data.put(key, data);
            return this;
        }

        /**
         * Put a key/value pair in the event.
         *
         * @param key    The key string
         * @param values The integer array value
         * @return The event builder instance itself, can be used to chain method calls.
         */
        public Builder put(String key, int[] values) {
            // Same rules as the string array overload: a null array throws, and an empty one
            // stores an empty list.
            DataList data = new DataList();
            for (int value : values) {
                data.add(value);
            }
            this.data.put(key, data);
            return this;
        }

        /**
         * Put a key/value pair in the event.
         *
         * @param key    The key string
         * @param values The boolean array value
         * @return The event builder instance itself, can be used to chain method calls.
         */
        public Builder put(String key, boolean[] values) {
            DataList data = new DataList();
            for (boolean value : values) {
                data.add(value);
            }
            this.data.put(key, data);
            return this;
        }

        /**
         * Put a key/value pair in the event.
         *
         * @param key    The key string
         * @param values The double array value
         * @return The event builder instance itself, can be used to chain method calls.
         */
        public Builder put(String key, double[] values) {
            DataList data = new DataList();
            for (double value : values) {
                data.add(value);
            }
            this.data.put(key, data);
            return this;
        }

        /**
         * Build the event object
         *
         * @return The built event.
         */
        public Event build() {
            // The builder's own map is handed over, not copied, so puts made after build() also
            // show up in the returned event, and every event built from one builder shares a
            // single map.
            return new Event(name, data);
        }
    }
}
