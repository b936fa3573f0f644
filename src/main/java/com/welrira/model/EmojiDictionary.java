/*
 * Loads the emoji table from the app asset name_to_emoji.json into a map held by the shared
 * INSTANCE and keyed by each entry's id. Each entry carries a base word, its synonyms, the emoji
 * text and a tokenize flag. FavoritesStore.add reads the map directly to prefix labels.
 */
package com.welrira.model;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EmojiDictionary {

    public static final EmojiDictionary INSTANCE = new EmojiDictionary();

    /**
     * Filled by load. An entry whose id is already present replaces the earlier one, and calling
     * load again overwrites entries by id.
     */
    Map<String, EmojiEntry> emojis = new HashMap<>();

    public final void load(Context context) {

        try {

            InputStream ins = context.getAssets().open("name_to_emoji.json");

            // Decodes with the platform default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(ins));
            StringBuilder builder = new StringBuilder();

            // Reads the whole asset into one string, since JSONObject parses text rather than a
            // stream.
            for (String line; (line = reader.readLine()) != null; ) {
                builder
                        .append(line)
                        .append("\n");
            }

            String json = builder.toString();

            JSONArray emojisJson = new JSONObject(json).getJSONArray("emojis");

            for (int i = 0; i < emojisJson.length(); i++) {
                JSONObject emoji = emojisJson.getJSONObject(i);
                String base = emoji.getString("word_base");
                JSONArray synonymsJson = emoji.getJSONArray("synonyms");
                List<String> synonyms = new ArrayList<>();

                for (int j = 0; j < synonymsJson.length(); j++) {
                    synonyms.add(synonymsJson.getString(j));
                }

                boolean tokenize = emoji.getBoolean("tokenize");

                String emojiStr = emoji.getString("emoji");
                String id = emoji.getString("id");

                emojis.put(id, new EmojiEntry(base, synonyms, emojiStr, tokenize));
            }

            ins.close();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * synonyms is wrapped as an unmodifiable view of the list passed in.
     */
    static final class EmojiEntry {

        final String word;
        final List<String> synonyms;
        final String emoji;
        final boolean tokenize;

        EmojiEntry(String word, List<String> synonyms, String emoji, boolean tokenize) {

            this.word = word;
            this.synonyms = Collections.unmodifiableList(synonyms);
            this.emoji = emoji;
            this.tokenize = tokenize;
        }
    }
}
