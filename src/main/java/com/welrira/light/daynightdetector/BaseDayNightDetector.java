/*
 * Turns light readings into day or night answers through a Predictor chosen by the subclass. feed
 * passes each reading through isSamplingEnabled and recordSample, and subclasses call addEntry to
 * hand a labelled entry to the predictor as an EntrySink. predict asks the predictor only once it
 * is ready. attach and loadFromFile install models with update, and saveToFile writes describe
 * text that the .txt branch of loadFromFile reads back.
 */
package com.welrira.light.daynightdetector;

import com.welrira.light.daynightdetector.data.LightDataEntry;
import com.welrira.light.daynightdetector.model.PredictionModels;
import com.welrira.light.daynightdetector.model.PredictionModelsListener;
import com.welrira.light.daynightdetector.model.TrainablePredictor;
import com.welrira.light.daynightdetector.prediction.Predictor;
import com.welrira.net.protocol.objects.ContentHash;
import com.welrira.net.protocol.objects.SampleStats;
import com.welrira.net.protocol.objects.LightStatsModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

public abstract class BaseDayNightDetector {

    /**
     * Set by calling the overridable createPredictor during construction, before subclass fields
     * are assigned; addEntry and loadFromFile cast it to EntrySink, so an override must return a
     * type implementing it.
     */
    protected final Predictor predictor = createPredictor();
    private Predictor.PredictionResult lastResult = Predictor.PredictionResult.UNDEFINED;
    protected PredictionModelsListener listener;

    BaseDayNightDetector() {
    }

    protected Predictor createPredictor() {
        return new TrainablePredictor();
    }

    //region Predict

    public final Boolean predict(float value) {
        final Boolean result;
        // While the predictor is not ready the cached result is reused, so callers get UNDEFINED's
        // value first and later the last ready answer.
        if (lastResult != null) {
            if (predictor.isReady()) {
                lastResult = predictor.predict(value);
            }
            result = lastResult.value;
        } else {
            result = null;
        }
        return result;
    }

    //endregion

    //region Train

    public final void feed(long timestamp, float value) {
        if (isSamplingEnabled()) {
            recordSample(timestamp, value);
        }
    }

    protected boolean isSamplingEnabled() {
        return true;
    }

    protected abstract void recordSample(long timestamp, float value);

    /**
     * The reading is truncated toward zero, e.g. 12.9 becomes 12, and each live sample carries a
     * count of 1.
     */
    final void addEntry(long timestamp, float value, int dayTimeCode) {
        LightDataEntry entry = new LightDataEntry(timestamp, (long) value, dayTimeCode, 1);
        ((EntrySink) predictor).accept(entry);
    }

    //endregion

    //region Dispatching

    public void attach(PredictionModelsListener listener, PredictionModels models) {
        this.listener = listener;
        this.predictor.update(models);
    }

    public final void reset() {
        predictor.reset();
    }

    /**
     * Returns false only when the file cannot be opened.
     */
    public final boolean saveToFile(File file) {
        boolean result = true;
        try {
            PrintWriter writer = new PrintWriter(file);
            writer.println(predictor.describe());
            writer.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public final boolean loadFromFile(File file) {
        // Files ending in .txt are saved models that replace the current ones; any other file
        // holds raw entries added to the current models.
        if(file.getName().endsWith(".txt")) {
            try {
                BufferedReader reader = new BufferedReader(new FileReader(file));
                String line;
                SampleStats dayTS = null, nightTS = null;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("day:")) {
                        line = line.substring(4);
                        final String[] split1 = line.split(";");
                        // Each of the three ;-separated fields loses a fixed prefix of 5, 9 and 5
                        // characters, leaving two doubles and an int.
                        dayTS = new SampleStats(Double.parseDouble(split1[0].substring(5)),
                                Double.parseDouble(split1[1].substring(9)), Integer.parseInt(split1[2].substring(5)));
                    }
                    if (line.startsWith("night:")) {
                        final String[] split = line.substring(6).split(";");
                        nightTS = new SampleStats(Double.parseDouble(split[0].substring(5)),
                                Double.parseDouble(split[1].substring(9)), Integer.parseInt(split[2].substring(5)));
                    }
                }
                reader.close();
                // If either line is absent nothing changes and false is returned; a malformed
                // number or a line with fewer than three fields throws out of this method.
                if (dayTS != null && nightTS != null) {
                    PredictionModels models = new PredictionModels(
                            new LightStatsModel(dayTS, new ContentHash(null, -1, new byte[]{})),
                            new LightStatsModel(nightTS, new ContentHash(null, -1, new byte[]{})));
                    predictor.update(models);
                    return true;
                } else {
                    return false;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        } else {
            try {
                BufferedReader reader = new BufferedReader(new FileReader(file));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Columns 1 to 4 are timestamp, level, day-time code and count; column 0 is
                    // not read. For example "x 1000 250 1 3" adds level 250 with code 1 and count
                    // 3.
                    String[] split = line.split("\\s+");
                    float floatValue = Long.parseLong(split[2]);
                    int value = Integer.parseInt(split[4]);
                    long m = Long.parseLong(split[1]);
                    int c = Integer.parseInt(split[3]);
                    // The level was parsed as a whole number, so rounding leaves it unchanged
                    // while a float holds it exactly, e.g. 250 stays 250.
                    long longValue = (long) Math.floor(floatValue + 0.5);
                    ((EntrySink) predictor).accept(new LightDataEntry(m, longValue, c, value));
                }
                reader.close();
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    //endregion
}
