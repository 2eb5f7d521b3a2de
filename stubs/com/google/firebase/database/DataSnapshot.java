// Stand-in for the Firebase Realtime Database: a copy of the value at a path.
package com.google.firebase.database;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class DataSnapshot {
    private final ObjectMapper mapper;
    private final JsonNode node;

    DataSnapshot(ObjectMapper mapper, JsonNode node) {
        this.mapper = mapper;
        this.node = node;
    }

    public Object getValue() {
        return getValue(Object.class);
    }

    public <T> T getValue(Class<T> valueType) {
        return node.isMissingNode() ? null : mapper.convertValue(node, valueType);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        // String order here; Firebase sorts 32-bit integer keys first, numerically.
        TreeSet<String> keys = new TreeSet<>();
        node.fieldNames().forEachRemaining(keys::add);
        for (String key : keys) {
            children.add(new DataSnapshot(mapper, node.get(key)));
        }
        return children;
    }
}
