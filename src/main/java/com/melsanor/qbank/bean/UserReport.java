/*
 * Holds a user's study statistics as display strings and turns the per-day correct-rate list into
 * chart data. Getters taking a boolean add a Chinese unit suffix, with a space when unit is true.
 * equals compares the four basic counts and only the last rate in each list. genChartLabelAndValue
 * walks correctArray once, labels each entry through getFormattedDate (whose locale comes from
 * getCurrentLocale), and returns the labels, the values and the padded axis bounds as four
 * strings.
 */
package com.melsanor.qbank.bean;

import android.content.Context;
import android.os.Build;

import com.google.gson.JsonArray;
import com.melsanor.qbank.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class UserReport implements Serializable {
    /**
     * Counts default to "0", so getters, equals and chart code work before any setter runs.
     */
    private String                practiceDays     = "0";
    private String                onlineMins       = "0";
    private String                answerCount      = "0";
    private String                noteCount        = "0";
    /**
     * May stay null; equals and genChartLabelAndValue both treat null like an empty list.
     */
    private List<DailyReport>     correctArray;
    /**
     * Not read by equals or by the chart code.
     */
    private String                dailyAnswerCount = "0";

    /**
     * For a value of "5", true gives "5 天" and false gives "5天".
     */
    public String getPracticeDays(boolean unit) {
        return unit ? practiceDays + " 天" : practiceDays + "天";
    }

    public void setPracticeDays(String practiceDays) {
        this.practiceDays = practiceDays;
    }

    public String getOnlineMins() {
        return onlineMins;
    }

    public void setOnlineMins(String onlineMins) {
        this.onlineMins = onlineMins;
    }

    /**
     * Unlike days and notes, unit false returns the bare count with no suffix.
     */
    public String getAnswerCount(boolean unit) {
        return unit ? answerCount + " 道" : answerCount;
    }

    public void setAnswerCount(String answerCount) {
        this.answerCount = answerCount;
    }

    public String getNoteCount(boolean unit) {
        return unit ? noteCount + " 条" : noteCount + "条";
    }

    public void setNoteCount(String noteCount) {
        this.noteCount = noteCount;
    }

    public List<DailyReport> getCorrectArray() {
        return correctArray;
    }

    public void setCorrectArray(List<DailyReport> correctArray) {
        this.correctArray = correctArray;
    }

    public String getDailyAnswerCount() {
        return dailyAnswerCount;
    }

    public void setDailyAnswerCount(String dailyAnswerCount) {
        this.dailyAnswerCount = dailyAnswerCount;
    }

    /**
     * Ignores dailyAnswerCount and every list entry but the last, so lists [70, 80] and [80]
     * compare equal when the four counts match.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof UserReport) {
            UserReport bean = (UserReport) obj;
            boolean basic = getPracticeDays(false).equals(bean.getPracticeDays(false))
                    && getOnlineMins().equals(bean.getOnlineMins())
                    && getAnswerCount(false).equals(bean.getAnswerCount(false))
                    && getNoteCount(false).equals(bean.getNoteCount(false));
            // A null or empty list yields "", so a null list and an empty one match.
            String curRate = "";
            if (getCorrectArray() != null && getCorrectArray().size() != 0) {
                curRate = getCorrectArray().get(getCorrectArray().size() - 1).getRate();
            }
            String dstRate = "";
            if (bean.getCorrectArray() != null && bean.getCorrectArray().size() != 0) {
                dstRate = bean.getCorrectArray().get(bean.getCorrectArray().size() - 1).getRate();
            }
            return basic && curRate.equals(dstRate);
        }
        return false;
    }

    /**
     * Index 0 is the JSON label array, 1 the JSON rate array, and 2 and 3 the axis min and max as
     * float strings. Labels and values stay aligned because each item adds one of each, even when
     * parsing fails.
     */
    public String[] genChartLabelAndValue(Context context) {
        List<DailyReport> array = getCorrectArray() != null ? getCorrectArray() : new ArrayList<DailyReport>();
        JsonArray label = new JsonArray();
        JsonArray value = new JsonArray();
        // The starting bounds are inverted, so the first parsed rate replaces both. If no rate
        // parses, max stays below min.
        float max = -100;
        float min = 100;
        for (DailyReport bean : array) {
            String time = "";
            try {
                // An unparseable date gives a blank label, but the entry is kept.
                time = getFormattedDate(context, Long.parseLong(bean.getDate()));
            } catch (NumberFormatException e) {
            }
            label.add(time);
            // The raw rate text is added even when it is not numeric; such a rate only skips the
            // min and max update below.
            value.add(bean.getRate());
            try {
                float f = Float.parseFloat(bean.getRate());
                if (f < min) {
                    min = f;
                }
                if (f > max) {
                    max = f;
                }
            } catch (NumberFormatException e) {
            }
        }
        String[] result = new String[4];
        result[0] = label.toString();
        result[1] = value.toString();
        // Pads the axis by 2 on each side. Equal rates are special cases: 80 gives 78..82, 0 gives
        // -2..102, and -5 keeps its min, giving -5..-3. Without any rate the axis is that of 0.
        if (max < min) {
            min = max = 0;
        }
        // Rates 60 and 85 give min 58 and max 87, written as "58.0" and "87.0".
        if (max != min) {
            min -= 2;
        } else if (min == 0) {
            min -= 2;
            max = 100;
        } else if (min > 0) {
            min -= 2;
        }
        max += 2;
        result[2] = Float.toString(min);
        result[3] = Float.toString(max);
        return result;
    }

    /**
     * Compares only month and day with the current time, so a matching day shows the localized
     * today string instead of "MM.dd".
     */
    private String getFormattedDate(Context context, long date) {
        SimpleDateFormat formatter = new SimpleDateFormat("MM.dd", getCurrentLocale(context));
        String currDate = formatter.format(new Date(System.currentTimeMillis()));
        String dateToCompare = formatter.format(new Date(date));
        return currDate.equals(dateToCompare) ? context.getString(R.string.today) : dateToCompare;
    }

    /**
     * Android N and later read the first entry of the locale list; older versions read the single
     * locale field.
     */
    private Locale getCurrentLocale(Context context) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return context.getResources().getConfiguration().getLocales().get(0);
        } else{
            return context.getResources().getConfiguration().locale;
        }
    }
}
