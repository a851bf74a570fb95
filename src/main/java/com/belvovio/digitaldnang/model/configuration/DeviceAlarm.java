/*
 * Models a recurring alarm window as a start and end DeviceAlarmTime plus a seven-bit day mask,
 * where bit 0 is Monday and bit 6 is Sunday, following the order of weekDayNames. Callers set days
 * by index with setWeekDayMask(int, boolean) and read them with isDayEnabled, and
 * weekDayMaskToString turns the mask into localized text. toBytes splits one alarm into two
 * five-byte blocks, one for the start and one for the end. fromBytes rebuilds an alarm from such a
 * pair, remapping the day bits between the app mask and the device byte layout.
 */
package com.belvovio.digitaldnang.model.configuration;

import android.content.Context;

import com.belvovio.digitaldnang.DigitalDNAApplication;
import com.belvovio.digitaldnang.R;

import java.io.Serializable;
import java.util.List;

public class DeviceAlarm implements Serializable {

    /**
     * Empty mask, used by the two-argument constructor, so a new alarm starts with no day
     * selected.
     */
    public final static byte NO_DAY = 0x00;
    /**
     * Bits 0 to 6 all set, one bit per entry of weekDayNames.
     */
    private static final byte ALL_DAYS = (byte) 0x7F;

    private static final int DEFAULT_START_HOUR = 0;
    private static final int DEFAULT_START_MINUTE = 0;

    private static final int DEFAULT_END_HOUR = 23;
    private static final int DEFAULT_END_MINUTE = 59;

    private static final int[] weekDayNames = {
            R.string.monday, R.string.tuesday,
            R.string.wednesday, R.string.thursday,
            R.string.friday, R.string.saturday,
            R.string.sunday};

    private DeviceAlarmTime startTime;
    private DeviceAlarmTime endTime;

    private byte weekDayMask;

    public DeviceAlarm(DeviceAlarmTime startTime, DeviceAlarmTime endTime, byte dayMask) {
        this.startTime = startTime;
        this.endTime = endTime;

        this.weekDayMask = dayMask;
    }

    public DeviceAlarm(DeviceAlarmTime startTime, DeviceAlarmTime endTime) {
        this(startTime, endTime, NO_DAY);
    }

    /**
     * The default window covers the whole day, 00:00 to 23:59, with no days selected.
     */
    public DeviceAlarm() {
        this(new DeviceAlarmTime(DEFAULT_START_HOUR, DEFAULT_START_MINUTE),
                new DeviceAlarmTime(DEFAULT_END_HOUR, DEFAULT_END_MINUTE));
    }

    /**
     * Two alarms are equal when their start and end times match by minute count and their day
     * masks are identical; a non-DeviceAlarm or null gives false.
     */
    public boolean equals(Object object) {
        boolean sameSame = false;

        if (object instanceof DeviceAlarm) {
            DeviceAlarm deviceAlarm = (DeviceAlarm) object;
            sameSame = this.startTime.equals(deviceAlarm.startTime)
                    && this.endTime.equals(deviceAlarm.endTime)
                    && this.weekDayMask == deviceAlarm.weekDayMask;
        }

        return sameSame;
    }

    /**
     * Built from the same three parts that equals compares, so equal alarms get equal hashes.
     */
    public int hashCode() {
        return this.startTime.hashCode() + this.endTime.hashCode() + this.weekDayMask;
    }

    /**
     * Stops at the first list entry that overlaps; an empty list gives false.
     */
    public boolean isOverlapped(final List<DeviceAlarm> deviceAlarmList) {
        boolean overlapped = false;
        for (DeviceAlarm deviceAlarm : deviceAlarmList) {
            overlapped = isOverlapped(deviceAlarm);
            if (overlapped) {
                break;
            }
        }
        return overlapped;
    }

    public boolean isOverlapped(final DeviceAlarm deviceAlarm) {
        boolean overlapped = false;

        // Two alarms can only overlap when they share at least one day bit; with no common day the
        // times are never compared.
        if ((this.weekDayMask & deviceAlarm.weekDayMask) != 0) {

            boolean lie1 = deviceAlarm.getStartTime().compareTo(this.startTime) >= 0
                    || deviceAlarm.getEndTime().compareTo(this.startTime) >= 0;

            boolean lie2 = deviceAlarm.getStartTime().compareTo(this.startTime) <= 0
                    || deviceAlarm.getStartTime().compareTo(this.endTime) <= 0;

            overlapped = lie1 && lie2;
        }

        return overlapped;
    }

    public DeviceAlarmTime getStartTime() {
        return startTime;
    }

    public DeviceAlarmTime getEndTime() {
        return endTime;
    }

    public void setStartTime(DeviceAlarmTime startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(DeviceAlarmTime endTime) {
        this.endTime = endTime;
    }

    public int getWeekDayMask() {
        return weekDayMask;
    }

    public void setWeekDayMask(byte weekDayMask) {
        this.weekDayMask = weekDayMask;
    }

    public void setWeekDayMask(int day, boolean enable) {
        // Day index 0 to 6 becomes a single bit, e.g. day 3 (Thursday) gives 0x08; the disable
        // branch clears only that bit and leaves the others.
        byte bitMask = (byte) Math.pow(2, day);

        if (enable) {
            this.setWeekDayMask((byte) (this.weekDayMask | bitMask));
        } else {
            this.setWeekDayMask((byte) (this.weekDayMask & ~bitMask));
        }
    }

    public boolean isDayEnabled(int day) {
        int bitMask = (int) Math.pow(2, day);

        // True only when that one bit is set, e.g. mask 0x05 reports days 0 and 2 as enabled.
        return bitMask == (this.weekDayMask & bitMask);
    }

    public String weekDayMaskToString() {
        StringBuilder sb;
        boolean not = false;
        Context context = DigitalDNAApplication.getAppContext();

        if (weekDayMask == NO_DAY)
            return context.getString(R.string.no_day);
        if (weekDayMask == ALL_DAYS)
            return context.getString(R.string.all_days);

        int i, j = 0;

        // Number of days enabled
        for (i = 0; i < 7; i++) {
            if (1 == (weekDayMask >> i & 0x01)) {
                j++;
            }
        }

        // With six or more days set, the text lists the missing days after the all-days-except
        // prefix; otherwise it lists the set days. For example, mask 0x5F has six days and reads
        // as all days except Saturday, while 0x05 gives Monday, Wednesday.
        if ((7 - j) <= 2) {
            not = true;
        } // at most 2 days missing: list the excluded days

        sb = new StringBuilder();

        if (not) {
            sb.append(context.getString(R.string.all_days_except));
            sb.append(" ");
        }

        for (i = 0, j = 0; i < 7; i++) {
            // The XOR picks set days in normal mode and clear days in except mode; j is reused to
            // count appended names so that separators go only between them.
            if (not ^ ((byte) (weekDayMask >> i & 0x01) == 1)) {
                if (j > 0)
                    sb.append(", ");
                sb.append(context.getString(weekDayNames[i]));
                j++;
            }
        }

        return sb.toString();
    }

    /**
     * Returns null unless the first block has header 01 01, the second has 01 00, and both carry
     * the same day byte. Bytes 2 and 3 hold hour and minute, so out-of-range values make
     * DeviceAlarmTime throw, and arrays shorter than five bytes throw on indexing.
     */
    public static DeviceAlarm fromBytes(byte[] rawDeviceAlarm1, byte[] rawDeviceAlarm2) {
        DeviceAlarm deviceAlarm = null;

        if (rawDeviceAlarm1[0] == (byte) 0x01 && rawDeviceAlarm1[1] == (byte) 0x01 &&
                rawDeviceAlarm2[0] == (byte) 0x01 && rawDeviceAlarm2[1] == (byte) 0x00 &&
                rawDeviceAlarm1[4] == rawDeviceAlarm2[4]) {

            deviceAlarm = new DeviceAlarm();
            deviceAlarm.setStartTime(new DeviceAlarmTime((int) rawDeviceAlarm1[2], (int) rawDeviceAlarm1[3]));
            deviceAlarm.setEndTime(new DeviceAlarmTime((int) rawDeviceAlarm2[2], (int) rawDeviceAlarm2[3]));

            byte weekDaysFlag = 0;

            // Device day bits run from 0x04 for Monday up to 0x80 for Saturday, with Sunday at
            // 0x02; each one is moved to bits 0 to 6 of the app mask.
            if ((byte) 0x04 == (rawDeviceAlarm1[4] & (byte) 0x04)) {
                weekDaysFlag |= (byte) Math.pow(2, 0);
            }

            if ((byte) 0x08 == (rawDeviceAlarm1[4] & (byte) 0x08)) {
                weekDaysFlag |= (byte) Math.pow(2, 1);
            }

            if ((byte) 0x10 == (rawDeviceAlarm1[4] & (byte) 0x10)) {
                weekDaysFlag |= (byte) Math.pow(2, 2);
            }

            if ((byte) 0x20 == (rawDeviceAlarm1[4] & (byte) 0x20)) {
                weekDaysFlag |= (byte) Math.pow(2, 3);
            }

            if ((byte) 0x40 == (rawDeviceAlarm1[4] & (byte) 0x40)) {
                weekDaysFlag |= (byte) Math.pow(2, 4);
            }

            if ((byte) 0x80 == (rawDeviceAlarm1[4] & (byte) 0x80)) {
                weekDaysFlag |= (byte) Math.pow(2, 5);
            }

            if ((byte) 0x02 == (rawDeviceAlarm1[4] & (byte) 0x02)) {
                weekDaysFlag |= (byte) Math.pow(2, 6);
            }

            deviceAlarm.setWeekDayMask(weekDaysFlag);

        }

        return deviceAlarm;
    }

    /**
     * blockIndex 0 gives the start block with byte 1 set to 01; any other value gives the end
     * block with 00, which matches what fromBytes checks. Bytes 0 and 4 are the same in both
     * blocks.
     */
    public byte[] toBytes(int blockIndex) {
        /* Receive 0 or 1 */
        byte[] bytes = new byte[5];
        bytes[0] = 0x01;
        bytes[1] = ((blockIndex == 0) ? (byte) 0x01 : (byte) 0x00);
        bytes[2] = (blockIndex == 0) ? this.startTime.getHour().byteValue() : this.endTime.getHour().byteValue();
        bytes[3] = (blockIndex == 0) ? this.startTime.getMinute().byteValue() : this.endTime.getMinute().byteValue();

        byte weekDayMask = this.weekDayMask;

        // bytes[4] starts at zero from array creation, and each set app bit adds its device bit,
        // e.g. mask 0x41 (Monday and Sunday) gives 0x06.
        if (1 == (weekDayMask & 0x01)) // Monday
            bytes[4] |= 0x04;

        if (1 == (weekDayMask >> 1 & 0x01)) // Tuesday
            bytes[4] |= 0x08;

        if (1 == (weekDayMask >> 2 & 0x01)) // Wednesday
            bytes[4] |= 0x10;

        if (1 == (weekDayMask >> 3 & 0x01)) // Thursday
            bytes[4] |= 0x20;

        if (1 == (weekDayMask >> 4 & 0x01)) // Friday
            bytes[4] |= 0x40;

        if (1 == (weekDayMask >> 5 & 0x01)) // Saturday
            bytes[4] |= 0x80;

        if (1 == (weekDayMask >> 6 & 0x01)) // Sunday
            bytes[4] |= 0x02;

        return bytes;
    }
}
