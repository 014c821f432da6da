// Stand-in for the camera maker's SDK (com.p2p): the camera's alarm settings (message 385), also the body of
// setting them. The fields live in one byte array at fixed offsets.
package com.p2p;

import java.util.Arrays;

public class MSG_GET_ALARM_INFO_RESP implements Cloneable {
	static final int IO_IN = 0, IO_LEVEL = 1, MD = 2, MD_LEVEL = 6, MD_XYWH = 10, AUDIO = 42,
			AUDIO_LEVEL = 43, TEMP = 44, HUMI = 45, TEMP_MIN = 46, TEMP_MAX = 47, HUMI_MIN = 48, HUMI_MAX = 49,
			ALONE = 50, EMAIL = 51, PIC_FTP = 52, REC_FTP = 53, PIC_SD = 54, REC_SD = 55, IO_OUT = 56,
			IO_OUT_LEN = 57, PRESET = 58, PRESET_BIT = 59, SPEAKER = 60, SPEAKER_LEN = 61, HAS_TEMP_HUMI = 62,
			SCHEDULE = 64, SIZE = SCHEDULE + 7 * 12;
	private byte[] m_data = new byte[SIZE];

	public MSG_GET_ALARM_INFO_RESP() {
	}

	public void setData(byte[] data) {
		m_data = Arrays.copyOf(data, SIZE);
	}

	public byte[] getBytes() {
		return m_data.clone();
	}

	public Object clone() throws CloneNotSupportedException {
		MSG_GET_ALARM_INFO_RESP copy = (MSG_GET_ALARM_INFO_RESP) super.clone();
		copy.m_data = m_data.clone();
		return copy;
	}

	private boolean is(int off) {
		return m_data[off] != 0;
	}

	private void set(int off, boolean b) {
		m_data[off] = (byte) (b ? 1 : 0);
	}

	public boolean is_io_in_alarm() { return is(IO_IN); }
	public void set_io_in_alarm(boolean b) { set(IO_IN, b); }
	public boolean is_io_in_level() { return is(IO_LEVEL); }
	public void set_io_in_level(boolean b) { set(IO_LEVEL, b); }
	public boolean get_md_alarm(int i) { return is(MD + i); }
	public void set_md_alarm(int i, boolean b) { set(MD + i, b); }
	public int get_md_level(int i) { return m_data[MD_LEVEL + i]; }
	public void set_md_level(int i, int level) { m_data[MD_LEVEL + i] = (byte) level; }

	public void set_md_xywh(int i, int x, int y, int w, int h) {
		int[] v = { x, y, w, h };
		for (int k = 0; k < 4; k++) {
			m_data[MD_XYWH + i * 8 + k * 2] = (byte) v[k];
			m_data[MD_XYWH + i * 8 + k * 2 + 1] = (byte) (v[k] >> 8);
		}
	}

	public boolean is_audio_alarm() { return is(AUDIO); }
	public int get_audio_level() { return m_data[AUDIO_LEVEL]; }
	public void set_audio_alarm(boolean b, int level) { set(AUDIO, b); m_data[AUDIO_LEVEL] = (byte) level; }
	public boolean is_temp_alarm() { return is(TEMP); }
	public void set_temp_alarm(boolean b) { set(TEMP, b); }
	public boolean is_humi_alarm() { return is(HUMI); }
	public void set_humi_alarm(boolean b) { set(HUMI, b); }
	public int get_temp_min() { return m_data[TEMP_MIN]; }
	public void set_temp_min(int v) { m_data[TEMP_MIN] = (byte) v; }
	public int get_temp_max() { return m_data[TEMP_MAX]; }
	public void set_temp_max(int v) { m_data[TEMP_MAX] = (byte) v; }
	public int get_humi_min() { return m_data[HUMI_MIN]; }
	public void set_humi_min(int v) { m_data[HUMI_MIN] = (byte) v; }
	public int get_humi_max() { return m_data[HUMI_MAX]; }
	public void set_humi_max(int v) { m_data[HUMI_MAX] = (byte) v; }
	public boolean is_trigger_alone() { return is(ALONE); }
	public boolean is_trigger_join() { return !is(ALONE); }
	public void set_trigger_alone(boolean b) { set(ALONE, b); }
	public boolean is_pic_to_email() { return is(EMAIL); }
	public void set_pic_to_email(boolean b) { set(EMAIL, b); }
	public boolean is_pic_to_ftp() { return is(PIC_FTP); }
	public void set_pic_to_ftp(boolean b) { set(PIC_FTP, b); }
	public boolean is_record_to_ftp() { return is(REC_FTP); }
	public void set_record_to_ftp(boolean b) { set(REC_FTP, b); }
	public boolean is_pic_to_sd() { return is(PIC_SD); }
	public void set_pic_to_sd(boolean b) { set(PIC_SD, b); }
	public boolean is_record_to_sd() { return is(REC_SD); }
	public void set_record_to_sd(boolean b) { set(REC_SD, b); }
	public boolean is_io_out() { return is(IO_OUT); }
	public void set_io_out(boolean b) { set(IO_OUT, b); }
	public int get_io_out_timelen() { return m_data[IO_OUT_LEN]; }
	public void set_io_out_timelen(int v) { m_data[IO_OUT_LEN] = (byte) v; }
	public boolean is_presetbit_alarm() { return is(PRESET); }
	public int get_presetbit() { return m_data[PRESET_BIT]; }
	public void set_presetbit_alarm(boolean b, int preset) { set(PRESET, b); m_data[PRESET_BIT] = (byte) preset; }
	public boolean is_speaker_alarm() { return is(SPEAKER); }
	public void set_speaker_alarm(boolean b) { set(SPEAKER, b); }
	public int get_speaker_timelen() { return m_data[SPEAKER_LEN]; }
	public void set_speaker_timelen(int v) { m_data[SPEAKER_LEN] = (byte) v; }
	public boolean getbHasTempHumiFunction() { return is(HAS_TEMP_HUMI); }

	public boolean get15MinutesFlag(int day, int slot) {
		return (m_data[SCHEDULE + day * 12 + slot / 8] & (1 << (slot % 8))) != 0;
	}

	public void set15MinutesFlag(int day, int slot, boolean b) {
		int off = SCHEDULE + day * 12 + slot / 8;
		m_data[off] = (byte) (b ? m_data[off] | (1 << (slot % 8)) : m_data[off] & ~(1 << (slot % 8)));
	}
}
