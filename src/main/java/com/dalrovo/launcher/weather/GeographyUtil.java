/*
 * Loads the geography table from assets once and answers lookups on it by linear scan. Ids are
 * read by taking a prefix of the district id column, so one table serves provinces, cities and
 * districts. List lookups keep the table's order and drop repeated ids; name and code lookups
 * return the first matching row or a default.
 */
package com.dalrovo.launcher.weather;

import android.util.Pair;

import com.dalrovo.launcher.ZMApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Provinces, cities and districts from assets/geography.csv (province, city, district, id,
 * weather code). A district id has six digits PPCCDD: its first two are the province id, its
 * first four the city id.
 */
public class GeographyUtil {
    private static final String DEFAULT_DISTRICT_ID = "010101";
    private static final String DEFAULT_WEATHER_CODE = "101010100";
    /**
     * Loaded lazily on first use and then kept for the life of the process.
     */
    private static List<String[]> rows;

    /**
     * Synchronized so that two threads cannot both load the file.
     */
    static synchronized List<String[]> getRows() {
        if (rows == null) {
            List<String[]> table = new ArrayList<>();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        ZMApplication.getInstance().getAssets().open("geography.csv"), "UTF-8"));
                // The first line is a header and is skipped.
                reader.readLine();
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.trim().length() > 0) {
                        // Only the whole line is trimmed; single fields keep any spaces found
                        // around their commas.
                        table.add(line.trim().split(","));
                    }
                }
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Assigned even after a read error, so the file is read at most once per process.
            rows = table;
        }
        return rows;
    }

    private static int id(String[] row, int digits) {
        // Takes the first digits characters of the id column as a number: "110105" with 4 gives
        // 1101, and leading zeros drop, so "010101" with 2 gives 1.
        return Integer.parseInt(row[3].substring(0, digits));
    }

    /**
     * The distinct names of one column, each with its id of the given digits, for the rows whose
     * id starts with parentId (of parentDigits digits); parentDigits 0 takes every row.
     */
    private static List<Pair<String, Integer>> list(int column, int digits, int parentId, int parentDigits) {
        // Only consecutive rows with the same id are merged, so rows must be grouped by id for
        // each name to appear once.
        List<Pair<String, Integer>> result = new ArrayList<>();
        int last = -1;
        for (String[] row : getRows()) {
            // A row belongs only when its prefix of parentDigits digits equals parentId.
            if (parentDigits > 0 && id(row, parentDigits) != parentId) {
                continue;
            }
            int id = id(row, digits);
            if (id != last) {
                result.add(new Pair<>(row[column], id));
                last = id;
            }
        }
        return result;
    }

    public static List<Pair<String, Integer>> getProvinces() {
        return list(0, 2, 0, 0);
    }

    public static List<Pair<String, Integer>> getCitiesOfProvince(int provinceId) {
        return list(1, 4, provinceId, 2);
    }

    public static List<Pair<String, Integer>> getDistrictsOfCities(int cityId) {
        return list(2, 6, cityId, 4);
    }

    private static String name(int column, int digits, int id) {
        for (String[] row : getRows()) {
            // Returns the name from the first row whose prefix matches, or null when none does.
            if (id(row, digits) == id) {
                return row[column];
            }
        }
        return null;
    }

    public static String getProvinceNameById(int provinceId) {
        return name(0, 2, provinceId);
    }

    public static String getCityNameById(int cityId) {
        return name(1, 4, cityId);
    }

    public static String getDistrictNameById(int districtId) {
        return name(2, 6, districtId);
    }

    /**
     * The weather code of a district, or Beijing's for an unknown one.
     */
    public static String getWeatherCodeOfDistrict(Integer districtId) {
        for (String[] row : getRows()) {
            // districtId is unboxed for the comparison.
            if (id(row, 6) == districtId) {
                return row[4];
            }
        }
        return DEFAULT_WEATHER_CODE;
    }

    public static String getWeatherCodeOfDistrict(String districtId) {
        try {
            // A string that is not a number falls back to the default code.
            return getWeatherCodeOfDistrict(Integer.valueOf(districtId));
        } catch (NumberFormatException e) {
            return DEFAULT_WEATHER_CODE;
        }
    }

    /**
     * The first district with that weather code, or the default district.
     */
    public static String getDistrictIdByCityCode(String cityCode) {
        for (String[] row : getRows()) {
            if (row[4].equals(cityCode)) {
                return row[3];
            }
        }
        return DEFAULT_DISTRICT_ID;
    }

    /**
     * The weather code of a city, given its name with or without the trailing 市, or null.
     */
    public static String getWeatherCodeOfCity(String cityName) {
        for (String[] row : getRows()) {
            // The comparison is exact, with no trimming; "北京市" matches a row whose city column is
            // either "北京市" or "北京".
            if (cityName.equals(row[1]) || cityName.equals(row[1] + "市")) {
                return row[4];
            }
        }
        return null;
    }
}
