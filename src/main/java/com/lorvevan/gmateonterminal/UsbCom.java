/*
 * Drives a glucose meter over a PL2303 USB serial link. A daemon thread polls the port every 100
 * ms and gathers bytes until a read ends with ')'. It then hands that packet to a handler on the
 * main looper. The handler checks the frame, dispatches on the two-digit command code, replies
 * through writeDataToSerial and calls hook methods that are empty here, so any reaction comes from
 * code that overrides them. Shared static state (sbHex, tmpString, sCode, response) links the
 * reader thread, the handler and the commands, and mSerial must be assigned before setConfigure
 * starts polling, because every read and write calls it.
 */
package com.lorvevan.gmateonterminal;

import android.content.Context;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.apache.http.util.EncodingUtils;

import tw.com.prolific.driver.pl2303.PL2303Driver;

public class UsbCom {
	private static final boolean SHOW_DEBUG = false;
	private static final int DISP_CHAR = 0;
	private static final int LINEFEED_CODE_CRLF = 1;
	private static final int LINEFEED_CODE_LF = 2;
	public static Context mContext;
	static boolean measureEnd = false;
	private final String ACTION_USB_PERMISSION = "com.prolific.pl2303hxdsimpletest.USB_PERMISSION";
	public static UsbManager usbManager;
	public static PL2303Driver mSerial;
	private int minBufferSize = 0;
	/* settings */
	private static int mDisplayType = DISP_CHAR;
	private static int mReadLinefeedCode = LINEFEED_CODE_LF;
	private static int mWriteLinefeedCode = LINEFEED_CODE_LF;
	private static PL2303Driver.BaudRate mBaudrate = PL2303Driver.BaudRate.B9600;
	private static PL2303Driver.DataBits mDataBits = PL2303Driver.DataBits.D8;
	private static PL2303Driver.Parity mParity = PL2303Driver.Parity.NONE;
	private static PL2303Driver.StopBits mStopBits = PL2303Driver.StopBits.S1;
	private static PL2303Driver.FlowControl mFlowControl = PL2303Driver.FlowControl.OFF;
	public static tMonitorPacket mUsb;
	Handler mHandler = new Handler();
	/**
	 * Holds bytes across reads until a packet's closing ')' arrives; it is static, so all
	 * instances share it.
	 */
	static StringBuffer sbHex = new StringBuffer();
	static char activity_status = 0x00;
	/**
	 * Strip calibration code stored by command 03 and read by later commands 04, 05 and 06, so
	 * those depend on a prior 03 packet.
	 */
	static String sCode; // 소프트웨어 코드
	static String ver; // 제품 버전
	static String serial; // 시리얼 번호
	static String lock; // lock 번호
	static String unit;
	static String com_cnt;
	static int glucoseResultAD, glucoseResult, tempResult, pre_glucoseResult;

	public static String tmpString;
	/**
	 * Calibration tables indexed by the code in sCode; command 06 only uses them for codes 0 to 7.
	 */
	private static final int TEMP_COEFF[] = {	18, 18, 18, 18, 18, 18, 18, 18 };	// 교정 인자 Temp Coeeffent
	private static final int SLOPE[] =		{ 6140, 6140, 6140, 6140, 6140, 6140, 6140, 6140 };	// 교정 인자 Slope
	private static final int INTERCEPT[] =	{ 2700, 3320, 4540, 3930, 2700, 3320, 4540, 3930 };	// 교정 인자 Offset
	
	private static final int SLOPE2 = 6140;
	private static final int INTERCEPT2 = 3930;
	private static final int TEMP_COEFF2 = 18;
	
	private static final int SLOPE3 = 6140;
	private static final int INTERCEPT3 = 2400;
	private static final int TEMP_COEFF3 = 12;

	static boolean outStrip = false;

	public void sound_strip(int id) {
	}

	public void info(String serial, String ver, String lock, String unit) {
	}

	public void temp_err_msg_low() {
	}

	public void temp_err_msg_high() {
	}

	public void code_err() {
	}

	public void wrong_strip() {
	}

	public void insert_strip() {
	}

	public void used_strip() {
	}

	public void qc_err() {
	}

	public void ready_blood(String code) {
	}

	public void detecting_blood(String code) {
	}

	public void result_glc(int temp1, int temp2, int temp3, int glc) {
	}

	public void pullout_strip() {
	}
	
	public void comcnt(){	
		
	}
	public void pullout_device() {
	}

	public void detect_device() {
	}

	public UsbCom() {
	}

	/**
	 * Sets the insert flag and starts the polling thread as a daemon, so it does not keep the
	 * process alive.
	 */
	public void setConfigure() {
		deviceInsertStatus = true;

		mUsb = new tMonitorPacket(true);
		mUsb.setDaemon(true);
		mUsb.start();
	}

	public void readDataFromSerial() {
		int len;
		byte[] rbuf = new byte[4096];
		int data_p;
		if (mSerial.isConnected()) {
			if ((len = mSerial.read(rbuf)) >= 0) {
				data_p = 0;
				if (len > 0) {
					if (len < rbuf.length) {
						rbuf[len] = 0;
					}
					String hex1;
					for (int i = 0; i < len; i++) {
						// The hex round-trip only turns the signed byte into its unsigned value,
						// so byte 0xE9 (-23) becomes char 233; each char then maps back to one
						// byte under Latin-1.
						hex1 = Integer.toHexString(rbuf[i] & 0xff);
						data_p = Integer.parseInt(hex1, 16);
						sbHex.append((char) data_p);
					}
					// packet ends with ')'
					if(data_p == 0x29){
						tmpString = sbHex.toString();
						// The handler reads tmpString when it runs, not when it is posted.
						mHandler1.sendEmptyMessage(0);
						sbHex.delete(0, sbHex.length());
					}
				}
			}
		}
    }

	public class tMonitorPacket extends Thread {
		private boolean isPlay = false;
		private int i = 0;

		public tMonitorPacket(boolean isPlay) {
			this.isPlay = isPlay;
		}

		public void stopThread() {
			this.isPlay = false;
		}

		public void startThread() {
			this.isPlay = true;
		}

		@Override
		public void run() {
			super.run();
			// stopThread clears the flag, and the loop ends after the current read and sleep.
			while (this.isPlay) {
				readDataFromSerial();
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}

	}

	Handler mHandler1 = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			String out_msg;

			if (msg.what == 0) {
				
				String rxbuf = tmpString;
				int buf_size = rxbuf.length();
				if (buf_size < 4) {
					return;
				}

				// Latin-1 gives one byte per char, so the indexes into tBuf match the positions in
				// rxbuf.
				byte[] tBuf = EncodingUtils.getBytes(rxbuf, "Latin-1");

				// check sum
				byte chksum = check_sum(buf_size - 3, tBuf);

				Log.d(TAG2, "packet:" + tBuf);
				Log.d(TAG2, "packet size:" + buf_size);
				Log.d(TAG2, "chksum:" + chksum + "in_chk:"+ tBuf[buf_size -2]);
				if (tBuf[0] == 0x28
						&& tBuf[buf_size - 1] == 0x29
						&& tBuf[buf_size - 3] == 0x5e
						&& tBuf[buf_size - 2] == chksum) {
					final String delimiter = "\\|";
					final String[] para = rxbuf.split(delimiter);
					final String result_code = rxbuf.substring(1, 3);

					// Assumes two digits follow '('; anything else makes parseInt throw a
					// NumberFormatException that is not caught here.
					switch (Integer.parseInt(result_code)) {
					case 2: // device information
						if (para.length < 5) {
							break;
						}
						response = true;
						serial = para[1];
						lock = para[2];
						ver = para[3];
						unit = para[4];
						// Splitting on '^' strips the trailing "^" checksum ")" from the last
						// field.
						unit = unit.split("\\^")[0];
						info(serial, ver, lock, unit);

						// Any lock value other than "O" reports a QC error after the info hook has
						// run.
						if (!lock.equals("O")) {
							// qc
							qc_err();
						}
						break;

					case 3: // request condition
						if (buf_size < 21) {
							break;
						}
						String strip_code = rxbuf.substring(4, 7);
						String devicetemp = rxbuf.substring(12, 15);
						sCode = strip_code;
						int product_state;
						// The fields are at fixed offsets: strip code at chars 4–6, device
						// temperature at 12–14, product state at char 20.
						product_state = Integer.parseInt(rxbuf.substring(20, 21));
						int now_temp = Integer.parseInt(devicetemp);

						boolean rtn = false;
						// Code 99 is always accepted; state 0 takes codes 4–7, state 1 takes 0–3,
						// states 2 and 3 take only 7, and state 4 or above takes any code. For
						// example, state 1 with code "002" is accepted.
						if ((product_state == 0
								&& Integer.parseInt(sCode) >= 4 && Integer
									.parseInt(sCode) <= 7)
									|| Integer.parseInt(sCode) == 99) {
							rtn = true;
						} else if ((product_state == 1
								&& Integer.parseInt(sCode) >= 0 && Integer
									.parseInt(sCode) <= 3)
									|| Integer.parseInt(sCode) == 99) {
							rtn = true;
						} else if ((product_state == 2
								&& Integer.parseInt(sCode) == 7)
								|| Integer.parseInt(sCode) == 99) {
							rtn = true;
						} else if ((product_state == 3
								&& Integer.parseInt(sCode) == 7)
								|| Integer.parseInt(sCode) == 99) {
							rtn = true;
						} else if (product_state >= 4) {
							rtn = true;
						}

						if (rtn) {
							// success
							out_msg = "(" + "00" + "|";
							writeDataToSerial(out_msg);

							strip_code = rxbuf.substring(4, 7);
							// Temperatures from 100 to 400 inclusive are normal, so a value of
							// "250" with code 002 leads to insert_strip.
							if (now_temp >= 100 && now_temp <= 400
									&& Integer.parseInt(sCode) != 99) {
								// 정상
								insert_strip();
							} else if (Integer.parseInt(sCode) == 99) {
								code_err();
							} else if (now_temp < 100) {
								// 온도 낮음
								temp_err_msg_low();
							} else if (now_temp > 400) {
								temp_err_msg_high();
							}
						} else {
							// fail
							out_msg = "(" + "15" + "|";
							writeDataToSerial(out_msg);

							strip_code = rxbuf.substring(4, 7);
							wrong_strip();
						}
						break;

					case 4: // request parameter
						if (buf_size < 5) {
							break;
						}
						// success
						out_msg = "(" + "00" + "|" ;
						writeDataToSerial(out_msg);
						// if used strip
						if (rxbuf.substring(4, 5).equals("U")) {
							used_strip();
						} else if (Integer.parseInt(sCode) > 8) {
							code_err();
						} else {
							ready_blood(sCode);
						}
						break;

					case 5: // request blood
							 // success
						out_msg = "(" + "00" + "|";
						writeDataToSerial(out_msg);

						detecting_blood(sCode);
						break;

					case 6: // result
						if (buf_size < 26) {
							break;
						}

						String strip_code2;
						int humi, endtemp;
						int result;
						int stripkind = 0;
						int mcal_code = Integer.parseInt(sCode);

						strip_code2 = rxbuf.substring(4, 7);
						stripkind = Integer.parseInt(strip_code2);
						// Reads the value at 8–10 (humi); it drives the compensation below and
						// goes to result_glc as the second value.
						humi = Integer.parseInt(rxbuf.substring(8, 11));
						endtemp = Integer.parseInt(rxbuf.substring(12, 15));

						result = Integer.parseInt(rxbuf.substring(20, 24));
						int mProd_type = Integer.parseInt(rxbuf.substring(
								25, 26));
						
						glucoseResult = result;

						// correction factor
						glucoseResult = (int) (glucoseResult * 1.2136170212765958);

						// For product types other than 2 and 3, the code must index the tables, so
						// 0 to 7; otherwise nothing is replied.
						if (mProd_type != 2 && mProd_type != 3
								&& (mcal_code < 0 || mcal_code >= SLOPE.length)) {
							break;
						}

						final int slope;
						final int interceptor;
						final int temp_coeff;
						switch (mProd_type) {

						default:
							slope = SLOPE[mcal_code];
							interceptor = INTERCEPT[mcal_code];
							temp_coeff = TEMP_COEFF[mcal_code];
							break;

						case 2:
							slope = SLOPE2;
							interceptor = INTERCEPT2;
							temp_coeff = TEMP_COEFF2;
							break;

						case 3:
							slope = SLOPE3;
							interceptor = INTERCEPT3;
							temp_coeff = TEMP_COEFF3;
							break;
						}

						glucoseResultAD = glucoseResult;

						// For example, raw 1000 with product type 2 gives 1213 after scaling, then
						// (1213 - 393) * 1000 / 6140 = 133 in integer math.
						glucoseResult = (glucoseResult - interceptor / 10) * 1000 / slope;

						pre_glucoseResult = glucoseResult;

						// temperature compensation
						glucoseResult = (int) (glucoseResult + glucoseResult
								* (230.0f - humi)
								* temp_coeff / 10000.0f);

						result = glucoseResult;

						// Fixed fields, followed by the result zero-padded to three digits.
						out_msg = "(" + "07" + "|" + "13" + "|" + "04"
								+ "|" + "22" + "|" + "18" + "|" + "27"
								+ "|" + "44" + "|" + "01" + "|"
								+ String.format("%03d", result);
						writeDataToSerial(out_msg);

						measureEnd = true;
						tempResult = humi;
						
						result_glc(stripkind, humi, endtemp, result);

						break;

					case 8:
						out_msg = "(" + "00" + "|";
						writeDataToSerial(out_msg);

						outStrip = true;
						pullout_strip();
						break;

					case 50:
						if (buf_size < 8) {
							break;
						}
						// Reads four characters at 4–7, so shorter packets are skipped by the
						// length check.
						com_cnt = rxbuf.substring(4, 8);
						comcnt() ;
						break;

					}
				}
            }
        }
    };
    
    static boolean response = true;

    /**
     * Sleeps one second on the caller's thread before sending "(01|". It returns response as it is
     * right after the write; response becomes true only when the handler later processes an 02
     * reply.
     */
    public boolean req_info() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e3) {
            e3.printStackTrace();
        }

        response = false;
        String out_msg = "(" + "01" + "|";
        writeDataToSerial(out_msg);
        return response;
    }

	static boolean deviceInsertStatus = false;

	static String TAG2 = "PL2303HXD_APLog"; // for Log
	public int PL2303HXD_BaudRate; // baudrate index
	public String PL2303HXD_BaudRate_str = "B9600";
    IntentFilter filter;
    boolean measureStart ;

    public PL2303Driver is() {
        return mSerial ;
    }

    // checksum
    static byte check_sum(int count, byte[] send_buffer) {
        // XORs bytes 0 to count-1, keeps the low nibble and sets 0x70, so the result lies in
        // 0x70–0x7F. For example, "(01|" gives 0x28^0x30^0x31^0x7C = 0x55, so the checksum is 0x75
        // ('u').
        byte ckh = send_buffer[0];
        char tcnt = 1;

        for (tcnt = 1; tcnt < count; tcnt++) {
            ckh ^= send_buffer[tcnt];
        }

        ckh &= 0x0f;
        ckh = (byte) (ckh|0x70);

        return ckh;

    }

    // writeDataToSerial adds checksum and terminator "^C)"
    public void writeDataToSerial(String strWrite) {
        if (mSerial.isConnected()) {
            byte[] tBuf = EncodingUtils.getBytes( strWrite, "Latin-1");
            // The checksum covers only the message, before the terminator is added.
            byte chksum = check_sum( strWrite.length(), tBuf ) ;
            
            String last = "^C)" ;
            byte[] nBuf = EncodingUtils.getBytes( strWrite + last, "Latin-1");
            
            // Replaces the 'C' placeholder, so "(01|" goes out as "(01|^u)".
            nBuf[ nBuf.length-2] = chksum ;
            strWrite = EncodingUtils.getString( nBuf,  "Latin-1" );

            // The length passed is the char count; it equals the byte count because the messages
            // are ASCII and the checksum is below 0x80.
            mSerial.write(strWrite.getBytes(), strWrite.length());
        }
    }

    public boolean isConnect() {
        return mSerial.isConnected();
    }
    
    
    public boolean enumerate() {
        return mSerial.enumerate();
    }

    public void end() {
        mSerial.end();
    }

}
