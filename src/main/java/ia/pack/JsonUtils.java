/*
 * JSON helpers over Gson. They read a UTF-8 file as a json object, serialize with optional pretty
 * printing and optional HTML escaping, and wrap an element for JSONPath queries with one shared
 * Gson-backed configuration.
 */
package ia.pack;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.spi.json.GsonJsonProvider;
import com.jayway.jsonpath.spi.mapper.GsonMappingProvider;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class JsonUtils {
   /**
    * Built once and reused; the Gson providers make parsed documents and read results Gson types.
    */
   private static final Configuration JSON_PATH = Configuration.builder().jsonProvider(new GsonJsonProvider()).mappingProvider(new GsonMappingProvider()).build();

   public static JsonObject readJson(File file) throws IOException {
      try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
         // Throws IllegalStateException if the top-level value is not an object; the reader is
         // closed either way.
         return JsonParser.parseReader(reader).getAsJsonObject();
      }
   }

   public static String toJson(JsonElement json) {
      return toJson(json, false, false);
   }

   public static String toJson(JsonElement json, boolean pretty, boolean disableHtmlEscaping) {
      GsonBuilder builder = new GsonBuilder();
      if (pretty) {
         builder.setPrettyPrinting();
      }
      if (disableHtmlEscaping) {
         builder.disableHtmlEscaping();
      }
      return builder.create().toJson(json);
   }

   /**
    * A JSONPath document over Gson, so read gives Gson types.
    */
   public static DocumentContext jsonPath(JsonElement json) {
      return JsonPath.using(JSON_PATH).parse(json);
   }
}
