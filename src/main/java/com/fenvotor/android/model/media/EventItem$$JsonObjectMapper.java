/*
 * Converts EventItem objects to and from JSON through a streaming Jackson parser and generator,
 * following LoganSquare's JsonMapper contract. parse walks one top-level object and hands each
 * value to parseField, which matches the JSON key and fills the matching field; keys it does not
 * recognise are skipped. serialize writes the same keys back out. Dates go through one shared
 * FlexibleDateConverter, the values nested inside event_data through LoganSquare's generic Object
 * mapper, and the bitmap through whatever converter LoganSquare has registered for Bitmap.
 */
package com.fenvotor.android.model.media;

import android.graphics.Bitmap;

import app.data.date.FlexibleDateConverter;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class EventItem$$JsonObjectMapper extends JsonMapper<EventItem> {
    /**
     * These static converter instances are created once, when the class loads, and every parse and
     * serialize call reuses them.
     */
    public static final FlexibleDateConverter COM_FENVOTOR_ANDROID_MODEL_UTILS_DATECONVERTER = new FlexibleDateConverter();
    public static final JsonMapper<Object> COM_BLUELINELABS_LOGANSQUARE_INTERNAL_OBJECTMAPPERS_OBJECTMAPPER = LoganSquare.mapperFor(Object.class);

  @Override
  public EventItem parse(JsonParser jsonParser) throws IOException {
    EventItem instance = new EventItem();
    // A parser that has not been advanced yet has a null current token, so it first steps onto the
    // opening token; a parser already sitting on START_OBJECT, as it does for an array element, is
    // left where it is.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Input that is not an object, such as a JSON null or a number, yields null instead of an
    // EventItem, and skipChildren consumes any nested structure so the caller's parser stays in
    // step.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Moves from the field name onto its value, so parseField always starts on the value token.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // For an unknown key whose value is an object or array, this jumps past the whole structure;
      // when parseField consumed the structure itself, the parser already sits on its end token
      // and nothing is skipped.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(EventItem instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("camera_hash".equals(fieldName)) {
      // getValueAsString(null) gives null for a JSON null or a non-scalar value.
      instance.cameraHash = jsonParser.getValueAsString(null);
    } else if ("date".equals(fieldName)) {
      instance.date = COM_FENVOTOR_ANDROID_MODEL_UTILS_DATECONVERTER.parse(jsonParser);
    } else if ("end".equals(fieldName)) {
      instance.end = COM_FENVOTOR_ANDROID_MODEL_UTILS_DATECONVERTER.parse(jsonParser);
    } else if ("event_data".equals(fieldName)) {
      // event_data is a two-level map: each outer key holds an object whose values may be any
      // JSON. For example, {"event_data":{"a":{"x":1}}} gives eventData {"a" -> {"x" -> 1}}, while
      // a non-object value leaves eventData null.
      if (jsonParser.getCurrentToken() == JsonToken.START_OBJECT) {
        Map<String, Map<String, Object>> map = new HashMap<String, Map<String, Object>>();
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
          String key = jsonParser.getText();
          jsonParser.nextToken();
          if( jsonParser.getCurrentToken() == JsonToken.VALUE_NULL ) {
            map.put(key, null);
              continue;
          }
          // An outer value that is neither null nor an object, such as a number or array, is
          // skipped and stored as a null entry, so its key still shows up in the map.
          if( jsonParser.getCurrentToken() != JsonToken.START_OBJECT ) {
              jsonParser.skipChildren();
              map.put(key, null);
              continue;
          }
          {
              Map<String, Object> map_value = new HashMap<String, Object>();
              while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
                  String key_value = jsonParser.getText();
                  jsonParser.nextToken();
                  if (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL) {
                      map_value.put(key_value, null);
                      continue;
                  }
                  // The generic mapper turns the inner value into a Java object and leaves the
                  // parser on that value's last token, so the next nextToken lands on the
                  // following key.
                  map_value.put(key_value, COM_BLUELINELABS_LOGANSQUARE_INTERNAL_OBJECTMAPPERS_OBJECTMAPPER.parse(jsonParser));
              }
              map.put(key, map_value);
          }
        }
        instance.eventData = map;
      } else {
        instance.eventData = null;
      }
    } else if ("event_id".equals(fieldName)) {
      instance.eventId = jsonParser.getValueAsString(null);
    } else if ("event_length".equals(fieldName)) {
      // A JSON null keeps the boxed Integer null instead of turning it into 0.
      instance.eventLength = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? jsonParser.getValueAsInt() : null;
    } else if("imageCarousel".equals((fieldName))) {
      instance.imageCarousel = LoganSquare.typeConverterFor(Bitmap.class).parse(jsonParser);
    } else if("shouldChangecolor".equals((fieldName))) {
      // getValueAsBoolean yields false for a JSON null or for a value it cannot read as a boolean.
      instance.shouldChangeColor = jsonParser.getValueAsBoolean();
    } else if("showItem".equals((fieldName))) {
      instance.showItem = jsonParser.getValueAsBoolean();
    }
  }

  @Override
  public void serialize(EventItem object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // Callers that write the surrounding braces themselves pass false; array elements are written
    // with true.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // A null string is left out rather than written as JSON null, so parsing the output leaves
    // that field at its default.
    if (object.cameraHash != null) {
      jsonGenerator.writeFieldName("camera_hash"); jsonGenerator.writeString(object.cameraHash);
    }
    // The date is passed on with its key even when it is null, so the converter alone decides what
    // gets written for it.
    COM_FENVOTOR_ANDROID_MODEL_UTILS_DATECONVERTER.serialize(object.date, "date", true, jsonGenerator);
    COM_FENVOTOR_ANDROID_MODEL_UTILS_DATECONVERTER.serialize(object.end, "end", true, jsonGenerator);
    Map<String, Map<String, Object>> eventData = object.eventData;
    if (eventData != null) {
      jsonGenerator.writeFieldName("event_data");
      jsonGenerator.writeStartObject();

      for (Map.Entry<String, Map<String, Object>> entry : eventData.entrySet()) {
        jsonGenerator.writeFieldName(entry.getKey().toString());
        // A null inner map is written as JSON null, and parse reads that back as a null entry.
        if (entry.getValue() == null) {
          jsonGenerator.writeNull();
          continue;
        }
        Map<String, Object> value = entry.getValue();
        if(value != null){
          jsonGenerator.writeStartObject();

          for (Map.Entry<String, Object> entry1: value.entrySet()) {
            jsonGenerator.writeFieldName(entry1.getKey().toString());
            if (entry1.getValue() == null) {
              jsonGenerator.writeNull();
              continue;
            }
            COM_BLUELINELABS_LOGANSQUARE_INTERNAL_OBJECTMAPPERS_OBJECTMAPPER.serialize(entry1.getValue(), jsonGenerator, false);
          }
          jsonGenerator.writeEndObject();
        }
      }
      jsonGenerator.writeEndObject();
    }
    if (object.eventId != null) {
      jsonGenerator.writeFieldName("event_id"); jsonGenerator.writeString(object.eventId);
    }
    Integer eventLength = object.eventLength;
    if (eventLength != null) {
      jsonGenerator.writeFieldName("event_length"); jsonGenerator.writeNumber( eventLength);
    }
    if (object.imageCarousel != null) {
      LoganSquare.typeConverterFor(Bitmap.class).serialize(object.imageCarousel, "imageCarousel", true, jsonGenerator);
    }
    // Both booleans are written every time because primitives have no null state. The key
    // "shouldChangecolor" matches the one parseField looks for.
    boolean shouldChangeColor = object.shouldChangeColor;
    jsonGenerator.writeFieldName("shouldChangecolor");
    jsonGenerator.writeBoolean(shouldChangeColor);

    boolean showItem = object.showItem;
    jsonGenerator.writeFieldName("showItem");
    jsonGenerator.writeBoolean(showItem);

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

  /**
   * The first call to the getter below asks LoganSquare for the Bitmap converter and stores it
   * here; later calls return the stored instance.
   */
  public static TypeConverter<Bitmap> android_graphics_Bitmap_type_converter = null;
  public static final TypeConverter<Bitmap> getandroid_graphics_Bitmap_type_converter() {
    if (android_graphics_Bitmap_type_converter == null) {
      android_graphics_Bitmap_type_converter = LoganSquare.typeConverterFor(Bitmap.class);
    }
    return android_graphics_Bitmap_type_converter;
  }
}
