package com.evterio.synchronization.helpers;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.StringWriter;

public class ObjectMapperConfig {
    public ObjectMapper getSerializationMapper() {
        ObjectMapper jacksonSerializationMapper = new ObjectMapper();

        // Serialize objects without a root node.
        jacksonSerializationMapper.configure(SerializationFeature.WRAP_ROOT_VALUE, false);

        // Properties of type Array must be arrays in json also,
        // so single-element arrays are not serialized as a single item.
        jacksonSerializationMapper.configure(SerializationFeature.WRITE_SINGLE_ELEM_ARRAYS_UNWRAPPED, false);

        // Enums are written as ordinal indexes, so reordering enum constants changes the values
        // sent.
        jacksonSerializationMapper.configure(SerializationFeature.WRITE_ENUMS_USING_INDEX, true);

        return jacksonSerializationMapper;
    }

    /**
     * No naming strategy is set, so JSON names are matched against the Java property names as they
     * are.
     */
    public ObjectMapper getBaseDeserializationMapper() {
        return new ObjectMapper();
    }

    public ObjectMapper getDeserializationMapper() {
        ObjectMapper jacksonMapper = new ObjectMapper();

        // Property names in the json are PascalCase.
        jacksonMapper.setPropertyNamingStrategy(new PropertyNamingStrategy.PascalCaseStrategy());

        return jacksonMapper;
    }

    /**
     * On a write failure the stack trace is printed and the writer is returned with whatever was
     * written, possibly nothing.
     */
    public StringWriter setObjectMapper(Object objectForMapping, ObjectMapper objectMapper) {
        StringWriter stringEmp = new StringWriter();
        try {
            objectMapper.writeValue(stringEmp, objectForMapping);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return stringEmp;
    }
}
