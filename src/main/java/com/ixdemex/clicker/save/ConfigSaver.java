/*
 * Saves the controller's points to a private file as a JSON array of objects holding x, y, delay,
 * duration and count. It reads them back into Point objects in the same order. Saving reaches the
 * points through FloatingService.getInstance, so it does nothing when that returns null. Errors on
 * either side go to ErrorReporter instead of being thrown, and loading returns whatever was parsed
 * before the error.
 */
package com.ixdemex.clicker.save;

import android.content.Context;

import com.ixdemex.clicker.FloatingService;
import com.ixdemex.clicker.accesibility.action.point.Point;
import com.ixdemex.clicker.accesibility.action.point.PointView;
import com.ixdemex.clicker.report.ErrorReporter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Keeps the floating points, in order, as JSON in the app's private storage.
 */
public class ConfigSaver {
    private static final String FILE_NAME = "points.json";

    public static void saveConfig(Context context) {
        FloatingService service = FloatingService.getInstance();
        if (service == null) {
            return;
        }
        // MODE_PRIVATE replaces the file on each save, so removed points are not kept.
        try (OutputStream out = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE)) {
            JSONArray points = new JSONArray();
            for (PointView view : service.getController().getPointViews()) {
                // getPositionPoint gives the point with x and y at its window corner, the form
                // loadConfig's callers put back into layout params.
                Point point = view.getPositionPoint();
                points.put(new JSONObject().put("x", point.x).put("y", point.y).put("delay", point.delay)
                        .put("duration", point.duration).put("count", point.count));
            }
            out.write(points.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            ErrorReporter.reportException(e);
        }
    }

    /**
     * The saved points, with x and y at their window corners; none before the first save.
     */
    public static List<Point> loadConfig(Context context) {
        List<Point> points = new ArrayList<>();
        try (InputStream in = context.openFileInput(FILE_NAME)) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // file. An empty file makes next() throw, which is reported and yields an empty list.
            JSONArray array = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Point point = new Point();
                // getInt throws on a missing or non-numeric field, so loading stops at that entry
                // and keeps the points before it.
                point.x = object.getInt("x");
                point.y = object.getInt("y");
                point.delay = object.getInt("delay");
                point.duration = object.getInt("duration");
                point.count = object.getInt("count");
                points.add(point);
            }
        } catch (FileNotFoundException e) {
            // Nothing is saved yet.
        } catch (Exception e) {
            ErrorReporter.reportException(e);
        }
        return points;
    }
}
