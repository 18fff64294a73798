/*
 * Talks to an external meter over the phone's audio jack, using sound both as a power source and
 * as a two-way serial link. startPower plays a continuous tone on one stereo channel; mSendPacket
 * turns a request code into a framed packet and plays it as tone symbols on the other channel.
 * checkRecording starts a thread that filters microphone input, decodes tone symbols into bytes
 * and hands each byte through the tPacketAnalyzing looper to the mPacketAnalyzer state machine.
 * When a packet checks out, that state machine stores results in static fields and posts a code to
 * the Handler given to the constructor. Nearly all state is static and shared by the recording
 * thread, the helper loopers and the thread whose looper the static handlers were built on.
 */
package ko.lorvevan.LibGmateSMART;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.CheckBox;

public class LibrarySMART {
	
	/**
	 * Cleared to 0, with err_ComCheckCount, when CMD_CHECK arrives while the parser status is
	 * UART_WAIT_BLOOD.
	 */
	static int err_ComCheck;
	

	/*TEST HANDLER*/
	private static Handler receiveDataHandler;
	
	/*CMD Header */
	public final static char CMD_HEADER = '(';
	/**
	 * Each packet runs from CMD_HEADER to this byte; the parser only acts on a packet's contents
	 * when this byte follows a good checksum.
	 */
	public final static char CMD_END = ')';
	/**
	 * Model byte values. The receive parser accepts only CMD_MODEL_IG in the model position and
	 * adds the same value, 0x01, into the checksum.
	 */
	public final static char CMD_MODEL_INIT = 0x00;
	public final static char CMD_MODEL_IG = 0x01;
	public final static char CMD_MODEL_IP = 0x02;

	/**
	 * Command codes; several of them are placed as the last command byte of outgoing packets in
	 * mSendPacket.
	 */
	public final static char CMD_DEVICE_CHECK = 0x01;
	public final static char CMD_MODE_CHECK = 0x02;
	public final static char CMD_STATUS_CHECK = 0x03;
	public final static char CMD_SEND_RESULT = 0x05;
	public final static char CMD_BLOOD_IN = 0x04;
	public final static char CMD_STRIPOUT = 0x06;
	public final static char CMD_CHECKVERSION = 0x07;
	public final static char CMD_ACK = 0x01;
	public final static char CMD_NAK = 0x02;
	public final static char CMD_CHECK = (char) 0xAA;
	
	/*Input Result */
	public final static char DEVICE_CHECK_OK = 0x01;
	public final static char DEVICE_CHECK_FW = 0x15;
	public final static char DEVICE_CHECK_SERIAL = 0x14;
	
	public final static char QCSTATUS_CHECK = 0x02;
	public final static char QC_FIRMWAREFAIL = 0x00;
	public final static char QC_FIRMWAREOK = 0x01;
	public final static char QC_1CHECKOK = 0x02;
	public final static char QC_2CHECKOK = 0x03;
	public final static char QC_ALLCHECKOK = (char) 0xFF;

	public final static char STATUS_CHECK = 0x03; 

	public final static char MEASURE_NORMAL=0x00;
	public final static char MEASURE_STRIPIN=0x01;
	public final static char MEASURE_USEDSTRIP=0x02;
	public final static char MEASURE_LOWTEMPERROR=0x04;
	public final static char MEASURE_HITEMPERROR = 0x03; 
	public final static char MEASURE_HWERROR = 0x05; 
	
	/*RX Mode*/
	public final static char RX_IDLE = 0x00;
	/**
	 * Receive parser states, in the order a packet's bytes are consumed: header, model, length,
	 * two command bytes, data, checksum, end.
	 */
	public final static char RX_HEADER = 0x01;
	public final static char RX_MODEL = 0x02;
	public final static char RX_LENGTH = 0x03;
	public final static char RX_COMMAND = 0x04;
	public final static char RX_DATA = 0x05;
	public final static char RX_CHECKSUM = 0x06;
	public final static char RX_END = 0x07;
	
	
	/*UART Satus*/
	public final static char UART_DEVICE_CHECK = 0x02;
	
	
	/**
	 * Values stored in uart_received_status to record which packet type the parser is reading; the
	 * RX_END step branches on this value.
	 */
	public final static char UART_QCMODE_CHECK = 0x03;
	public final static char UART_STATUS_CHECK = 0x04;
	
	public final static char UART_MEASURE_START = 0x05;
	public final static char UART_MEASURE_END = 0x06;
	public final static char UART_STRIP_OUT = 0x07;
	public final static char UART_NORMAL_IDLE = 0x00;
	public final static char UART_NORMAL_STATUS = 0x01;
	public final static char UART_CHECK_VERSION = 0x0C;
	public final static char UART_RECEIVED_ACK = 0x08;
	public final static char UART_RECEIVED_NAK = 0x09;
	public final static char UART_WAIT_STRIP = 0x0A;
	public final static char UART_WAIT_BLOOD   = 0x0B; 
	public final static char UART_CHECK_TIME   = 0x17; 
	public final static char UART_ERROR_CHECK_COUNT   = 0x05;
	
	/**
	 * Result codes posted to receiveDataHandler; BLOOD_TEST_VIEW is posted when a status packet
	 * completes.
	 */
	public final static char BLOOD_TEST_VIEW = 0x04;
	public final static char CONTROL_TEST_VIEW = 0x05;
	public final static char MEASURE_VIEW = 0x06;
	public final static char MEASURE_RESULT_VIEW = 0x07;
	
	/*Thread -> Main UI*/
	static int err_ComCheckCount=0;
	static boolean modeCheckOK = false;
	public static char rx_command_count = 0;
	/**
	 * Holds the two command bytes of the packet being parsed; rx_command_count indexes it and goes
	 * back to 0 once both are in.
	 */
	public static char[] rx_command_buff = new char[2];
	static char rx_data_length;
	static char rx_data_length_count = 0;
	/**
	 * Serial number characters from the last device-check packet; at most 11 are copied, whatever
	 * length the packet declares.
	 */
	public static char[] serialNumBuff = new char[11];
	static boolean deviceCheckOK=false; 
	
	/**
	 * Data bytes of the packet being parsed. The length byte is checked against this array's 64
	 * slots, and longer packets are dropped.
	 */
	public static char[] RX_DATA_BUFF = new char[64];
	static char qc_mode_status;
	public static char rx_checksum = 0;
	/**
	 * Parser state. It stays RX_IDLE, ignoring every byte, until initialize sets RX_HEADER.
	 */
	static char rx_status = RX_IDLE; 
	static char check_status;
	static char inputData;
	
	/**
	 * Packet type picked from the command bytes; it selects the action when CMD_END arrives.
	 */
	static char uart_received_status=0x00; 
	static char tx_Send_Command = 0x00;
	public static tPacketAnalyzing tpacketAnalyzing;
	public static  FSKoutPacket fskOutThread; 
	static boolean checkStatusOK = false; 
	static boolean measureStart = false; 
	static boolean measureEnd = false; 
	static boolean outStrip;
	static boolean fwVersionCheckOk = false;
	static boolean fwVersionAckOk = false;
	static boolean deviceCheckACKOK = false; 
	static boolean modeCheckACKOK = false; 
	static boolean deviceInitCommOK = false;
	public static String sSerialNumber;
	public static String sFwverResult;
	static int fwverResult;
	static int glucoseResult;
	static int tempResult;
	static int mfGlucoseResult;
	static int glucoseResultAD;
	public static boolean setMicrophoneMute = false;
	static Context ch_ctx;
	
	
	 final static String TAG = "GingerTerminal"; 
	 
	 /** tone **/
	 final static float TEMPCOEFF = 1.8F; // %/oC
	 final static float SLOPE = 6.14F; // A/D/mM

	 final static int INTERCEPT = 393;
	 /**
	  * Frequency of the power tone. At a 44100 Hz sample rate one period lasts 2.45 samples.
	  */
	 public static final double freqOfTone = 18000;  
	 public static final int duration = 1; // seconds
	 
	 /**DATA **/
	 public static final int sampleRate = 44100;
	 /**
	  * One second of audio at 44100 samples per second.
	  */
	 public static final int numSamples = duration * sampleRate;
	 public static final double sample[] = new double[numSamples];
	 /**
	  * Interleaved stereo power buffer of 88200 shorts: even slots (left) stay 0 and odd slots
	  * (right) carry the tone, so one write plays one second.
	  */
	 public static final short generatedPwr[] = new short[2 * numSamples];
	 /**
	  * Scratch buffer for outgoing packets. Even slots get the signal and odd slots 0, so only the
	  * left channel carries data. The whole array is written on each send.
	  */
	 public static final short samplesData[] = new short[numSamples];  
	 
	 /**
	  * 22-sample waveform sent for a 0 bit and for the start and stop symbols.
	  */
	 static double lowSinData[] = {-17679 , -29770 , -32452 , -24876 , -9438 , 8983 , 24565 , 32383 , 29965 , 18076 , 474,		// Stable 0
 		 -17278 , -29569 , -32514 , -25182 , -9890 , 8527 , 24249 , 32307 , 30153 , 18469 , 947};								 															 

	 /**
	  * 22-sample waveform sent for a 1 bit.
	  */
	 static double highSinData[] = {-29770 , -24876 , 8983 , 32383 , 18076 , -17278 , -32514 , -9890 , 24249 , 30153 , 947, // Rising 1
		 	-29362 , -25482 , 8069 , 32225 , 18858 , -16467 , -32618 , -10789 , 23602 , 30511 , 1893};							 
	 
	 public static Thread powThread = null;  
	 
	 public static AudioTrack powerAudioTrack = null; 
	 public static AudioTrack dataAudioTrack = null;
	 
	 /**
	  * Bit positions in a received byte. START_BIT and END_BIT frame it, and 1 to 8 index
	  * data[position-1].
	  */
	 public final static Integer START_BIT = 0 ;
	 public final static Integer DATA1_BIT = 1 ;
	 public final static Integer DATA2_BIT = 2 ;
	 public final static Integer DATA3_BIT = 3 ;
	 public final static Integer DATA4_BIT = 4 ;
	 public final static Integer DATA5_BIT = 5 ;
	 public final static Integer DATA6_BIT = 6 ;
	 public final static Integer DATA7_BIT = 7 ;
	 public final static Integer DATA8_BIT = 8 ;
	 public final static Integer END_BIT = 9 ;
	 
	 /**
	  * Last level seen by the decoder: HIGH after a sample above HighTHValue, LOW after a sample
	  * below LowTHValue.
	  */
	 public final static Integer HIGH = 2 ;
	 public final static Integer LOW = 1 ;
	 public final static Integer STARTBIT = 1 ;
	 public final static Integer DECDATA = 2 ;
	 public final static Integer LASTBIT = 3 ;
	 public final static Integer SENDDATA = 4 ;
	
	 /**FILTER **/
	 public final static Integer RXBUFSIZE = 64; 
	 
	 /**결과값 저장을 위한 버퍼 선언**/
	 static char[] data = new char[16] ;
	 static char ucRXCharCount = 0 ;
	 static char[] ucRXBuffer = new char[RXBUFSIZE];
	 static char ucRXReadIndex = 0;
	 static char ucRXWriteIndex = 0;
	 static char[] inputDataBuff = new char[RXBUFSIZE];
	 
	 /**rec**/
	 public static final int RECORDER_SAMPLERATE = 44100;
	 public static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
	 public static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
	 public static final float REC_TH = 20000.0F;
	 public static AudioRecord recorder = null;
	 public static int bufferSize = 0 ;
	 public static Thread recordingThread = null;
	 public static boolean isRecording = false;
	 
	 /**
	  * Decoder thresholds. A sample at or below THValue, or at or above its negation (6000), opens
	  * a byte window. Inside the window, HighTHValue and LowTHValue split samples into high,
	  * middle and low. InitDeviceModelCheck narrows the last two for listed models.
	  */
	 public static int THValue = -6000;
	 public static int HighTHValue = 4000;
	 public static int LowTHValue = -4000;
	 
	 /**THREAD**/
	 static boolean mQuit; 
	 /**
	  * Minimum stereo 16-bit playback buffer, computed in initialize; mSendPacket sizes a scratch
	  * array from it.
	  */
	 public static int minBufferSize = 0 ; 
	 
	 /**
	  * Set when a byte window was opened by a positive peak. Samples in that window are then
	  * negated, so both polarities decode the same way.
	  */
	 public static boolean negPosFlag = false;
	 
	 CheckBox checkBox;
	 int dataInputCount;
	 boolean dataInputOK;
	 Intent intent;
	 AudioManager powerManager;
	 boolean stripInsertOK;
	 boolean tempError;
	 boolean usedStrip;
	 public final short[] generatedSnd = new short[2 * numSamples];
	 boolean stx_flg = false;
	 boolean etx_flg = false;
	 int packet_cnt = 0;
	 int cmd = 0;
	 int temp = 0;
	 int glc = 0;
	 int adc = 0;
	 int data_leng = 0;
	 int receive_count = 0;
	 public boolean checkComSet = false;
	 
	 //Main Thread Handler
	 static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String data = "" ;
			data = data + Integer.toHexString(msg.what);
			switch(msg.what) {
			case 298 :
				break;
			case 384 : 
				break;
			case 355 :
				break;
			case 397 :
				break;
			default :
				break;
			}
		}
	 }; 
  
	 //Subthread(Parsing) Handler, 
	 //Main Thread(Result) Handler 
	 static Handler mPacketAnalyzer = new Handler() {
		 // Runs on the looper that created this class's static handlers and receives one decoded
		 // byte per message. It moves rx_status through the packet states. Any unexpected byte
		 // sends it back to RX_HEADER, which waits for the next '('. Only after a matching
		 // checksum and a closing ')' does it store results and post a code to receiveDataHandler.
		 // receiveDataHandler is set only by the constructor, so an instance must exist before the
		 // first complete packet arrives.
		 @Override
		 public void handleMessage (Message msg) {
			 char txdata = (char) msg.what;
			 switch (rx_status)
				{
				case RX_IDLE:
					break;
				case RX_HEADER:
					if(txdata == CMD_HEADER)
					{			
						rx_status = RX_MODEL; 
					} 
					else if(txdata == CMD_CHECK && uart_received_status == UART_WAIT_BLOOD) {
						rx_status = RX_HEADER; 
						err_ComCheckCount = 0 ;
						err_ComCheck = 0 ;
					}
					else
					{
						rx_status = RX_HEADER;
					}
					break;
				case RX_MODEL:
					// Packets for any model byte other than CMD_MODEL_IG are dropped.
					if(txdata == CMD_MODEL_IG)
					{
						rx_status = RX_LENGTH;
						
					}
					else
					{
						rx_status = RX_HEADER; 
					}
					break;
				case RX_LENGTH:
					rx_data_length = txdata;				
					// A declared length above 64 could not fit RX_DATA_BUFF, so the packet is
					// dropped at this point.
					if(rx_data_length > RX_DATA_BUFF.length)
					{
						rx_status = RX_HEADER;
						break;
					}
					rx_status = RX_COMMAND;
					rx_command_count = 0 ;
					break;
				case RX_COMMAND:
					// Collects exactly two command bytes before deciding. For example, 0x00 then
					// 0x03 selects UART_STATUS_CHECK and moves on to read data.
					rx_command_buff[rx_command_count++] = txdata;
					if(rx_command_count >= 2) // length 2 
					{
						rx_command_count = 0;
						// Command pairs 00 00, 00 04, 00 06, 01 00 and 02 00 have no data and go
						// straight to RX_CHECKSUM. The remaining known pairs read rx_data_length
						// data bytes first.
						if(rx_command_buff[0] == 0x00 && rx_command_buff[1] == 0x00) // Device Check 응답 
						{
							uart_received_status = UART_NORMAL_STATUS; 
							rx_data_length_count = 0 ; 
							rx_status = RX_CHECKSUM; 
						} else if(rx_command_buff[0] == 0x00 && rx_command_buff[1] == 0x01)
						{
							uart_received_status = UART_DEVICE_CHECK; 
							rx_data_length_count = 0 ; 
							rx_status = RX_DATA; 
							
						} else if(rx_command_buff[0] == 0x00 && rx_command_buff[1] == 0x02)
						{
							uart_received_status = UART_QCMODE_CHECK; 
							rx_data_length_count = 0 ; 
							rx_status = RX_DATA; 
							
						} else if(rx_command_buff[0] == 0x00 && rx_command_buff[1] == 0x03)
						{
							uart_received_status = UART_STATUS_CHECK;  
							rx_data_length_count = 0 ; 
							rx_status = RX_DATA; 
							
						} else if(rx_command_buff[0] == 0x00 && rx_command_buff[1] == 0x04)
						{
							uart_received_status = UART_MEASURE_START; 
							rx_status = RX_CHECKSUM; 
							
						} else if(rx_command_buff[0] == 0x00 && rx_command_buff[1] == 0x05)
						{
							uart_received_status = UART_MEASURE_END; 
							rx_data_length_count = 0 ; 
							rx_status = RX_DATA; 
							
						} else if(rx_command_buff[0] == 0x00 && rx_command_buff[1] == 0x06)
						{
							uart_received_status = UART_STRIP_OUT; 
							rx_status = RX_CHECKSUM;
						} else if(rx_command_buff[0] == 0x00 && rx_command_buff[1] == 0x07)
						{
							uart_received_status = UART_CHECK_VERSION; 
							rx_data_length_count = 0 ; 
							rx_status = RX_DATA; 
							
						} else if(rx_command_buff[0] == 0x01 && rx_command_buff[1] == 0x00)
						{
							uart_received_status = UART_RECEIVED_ACK;
							rx_status = RX_CHECKSUM; 
						} else if(rx_command_buff[0] == 0x02 && rx_command_buff[1] == 0x00)
						{
							uart_received_status = UART_RECEIVED_NAK;
							rx_status = RX_CHECKSUM;
						} else
						{
							rx_status = RX_HEADER;  
						}
						
					}
					break;
				case RX_DATA:
					// Guards the 64-slot buffer: a packet whose data would overrun it is
					// abandoned.
					if(rx_data_length_count >= RX_DATA_BUFF.length)
					{
						rx_data_length_count = 0 ;
						rx_status = RX_HEADER;
						break;
					}
					RX_DATA_BUFF[rx_data_length_count++] = txdata; 
					// Moves to the checksum once the declared number of data bytes has been
					// stored.
					if(rx_data_length_count == rx_data_length)
					{

						rx_data_length_count = 0 ;
						rx_status=RX_CHECKSUM;
					}
					break;
				case RX_CHECKSUM:
					
					rx_checksum = 0x00;
					rx_data_length_count = 0x00;
					// Checksum is the XOR of the length, the model value 0x01, both command bytes
					// and every data byte. Example: length 1, command 00 03, data 0x00 gives
					// 0x01^0x01^0x00^0x03^0x00 = 0x03.
					rx_checksum = (char) (rx_data_length ^ 0x01 ^ rx_command_buff[0] ^ rx_command_buff[1]); 
					if(rx_data_length != 0 )
					{
						for(int i=0;i<rx_data_length;i++)
						{
							
							rx_checksum ^= RX_DATA_BUFF[i]; 
						}
					}
					// The byte received here is the sender's checksum; a mismatch drops the
					// packet.
					if(rx_checksum == txdata)
					{ 
						
						
						rx_status = RX_END; 
					} else
					{
						rx_status = RX_HEADER; 
					}
					 
					break;
				case RX_END:
					// Several branches below leave rx_status at RX_END. A '(' received at RX_END
					// starts the next packet, so it still parses.
					if(txdata == CMD_HEADER)
					{
						rx_status = RX_MODEL;
						break;
					}
					// Only a closing ')' commits the packet; anything else drops it.
					if(txdata == CMD_END )
					{
						switch(uart_received_status)
						{
							case UART_NORMAL_STATUS:
								// Answer to the device-check handshake: marks communication as up
								// and posts DEVICE_CHECK_OK.
								deviceInitCommOK = true;
								rx_status = RX_HEADER;
								tx_Send_Command = CMD_ACK; 
								receiveDataHandler.sendEmptyMessageDelayed(DEVICE_CHECK_OK, 2L); 
								break;
							case UART_QCMODE_CHECK:
								// First data byte is the QC status. The code posted is 19 unless
								// it equals QC_ALLCHECKOK, in which case it is 3.
								qc_mode_status = RX_DATA_BUFF[0];
								modeCheckOK = true;
								modeCheckACKOK = false;
								if(qc_mode_status != (char)QC_ALLCHECKOK)
								{
									receiveDataHandler.sendEmptyMessageDelayed(19, 2L); 
								} else
								receiveDataHandler.sendEmptyMessageDelayed(3,2L);  
								break;
								
							case UART_CHECK_VERSION: 
								// Three ASCII digits form a three-digit number. For example
								// '1','2','3' gives 123, which the next line formats as "1.23".
								fwverResult = (int) (((int) (RX_DATA_BUFF[0] - 0x30) * 100) + ((int) (RX_DATA_BUFF[1] - 0x30) * 10) +  ((int) (RX_DATA_BUFF[2] - 0x30))); 
								sFwverResult =  String.format("%.2f",(double) fwverResult * 0.01);
								fwVersionCheckOk  = true;
								fwVersionAckOk = false; 
								rx_status = RX_HEADER; 
								receiveDataHandler.sendEmptyMessageDelayed(12,2L);  
								break;
								case UART_STATUS_CHECK:
									// First data byte is the meter status, read by getMeterStatus
									// and meant for comparison with the MEASURE_ constants.
									check_status = RX_DATA_BUFF[0]; 
									checkStatusOK  = true; 
									tx_Send_Command = UART_STATUS_CHECK;
									receiveDataHandler.sendEmptyMessageDelayed(BLOOD_TEST_VIEW,2L);  
									if(check_status == MEASURE_NORMAL|| check_status == MEASURE_STRIPIN )
									{
										
									} else
									{
										   
									}
									break;
								case UART_MEASURE_START:
									tx_Send_Command = UART_MEASURE_START;
									measureStart = true; 
									receiveDataHandler.sendEmptyMessageDelayed(5,2L);  
									break;
								case UART_MEASURE_END: 
									
									measureEnd = true; 
									tx_Send_Command = UART_MEASURE_END;
									// Each value is two data bytes, high byte first. For example,
									// 0x00 0xFA gives 250.
									tempResult = (int) (RX_DATA_BUFF[0] * 0x100) + (int) RX_DATA_BUFF[1];
									glucoseResult = (int) (RX_DATA_BUFF[2] * 0x100) + (int) RX_DATA_BUFF[3];
									glucoseResultAD = (int) (RX_DATA_BUFF[4] * 0x100) + (int) RX_DATA_BUFF[5];
									
									float biosensor_slope = 6140.0F ; 
									float biosensor_intercept = 4030.0F; 
									// Linear conversion of the A/D reading: (AD - 403 + 10) * 1000
									// / 6140, truncated. For example, AD 1000 gives 607000 / 6140
									// = 98.
									int glc_Result = ((int) (((glucoseResultAD - ((biosensor_intercept / 10F) ) + 10F) * 1000F ) / biosensor_slope)); 
									if(glc_Result <= 0) 
										glc_Result = 0 ; 
									// Temperature correction: result + result * (230 - temp) * 18
									// / 10000. For example, 98 at temp 250 gives 98 - 3.53 =
									// 94.47, stored as 94. Negative results are clamped to 0.
									float temp_glc  = glc_Result + ((glc_Result * (230F - tempResult) * 18F ) / 10000F); 
									
									if(temp_glc <= 0)
										temp_glc = 0;
									mfGlucoseResult = (int) temp_glc ; 
									receiveDataHandler.sendEmptyMessageDelayed(6,2L);  
									
									break;
								case UART_STRIP_OUT:
									outStrip = true; 
									tx_Send_Command = UART_STRIP_OUT;
									receiveDataHandler.sendEmptyMessageDelayed(7,2); 
									break; 
								case UART_DEVICE_CHECK:
									// Copies no more than the 11-slot buffer holds. The string
									// built next always has 11 characters, and slots past the
									// received length keep what an earlier packet or the initial
									// zero left there.
									for(int i=0; i < Math.min((int) rx_data_length, serialNumBuff.length); i++)
									{
										serialNumBuff[i] = RX_DATA_BUFF[i]; 
										
									} 
									sSerialNumber = String.copyValueOf(serialNumBuff); 
									deviceCheckOK = true; 
									deviceCheckACKOK = false; 
									rx_status = RX_HEADER; 
									
									receiveDataHandler.sendEmptyMessageDelayed(2, 2L);  
									break;
								default: 
									break; 
							}
							
							
						} else
						{
							rx_status = RX_HEADER; 
						}
					
					break; 
				}
		 }
	 }; 
	 
	 /**
	  * Serial number from the last device-check packet; null until one has been parsed.
	  */
	 public static String getSerialNumber() { 
		 return sSerialNumber; 
	 }
	 
	 /**
	  * Firmware version as text, for example "1.23"; null until a version packet arrives.
	  */
	 public static String getFWversion() { 
		 return sFwverResult; 
	 }
	 
	 public static char getMeterStatus() { 
		 return check_status;
	 }
	 
	 /**
	  * Raw glucose value from bytes 2 and 3 of the last measurement packet, without conversion.
	  */
	 public static int getGlucoseResult() { 
		 return glucoseResult;
	 }
	 
	 
	 /**
	  * Glucose computed from the A/D reading with the temperature correction, never negative.
	  */
	 public static int getmfGlucoseResult() { 
		 return mfGlucoseResult;
	 }
	 
	 /**
	  * The given Handler receives every result code the parser posts; the field is static, so the
	  * last instance built wins.
	  */
	 public LibrarySMART(Handler mHandler) {
		 receiveDataHandler = mHandler; 
	 }
	 
	 /**
	  * Must run before any audio or packet work. It fills the power buffer, arms the parser and
	  * starts both looper threads. It also computes the buffer sizes that checkRecording and
	  * mSendPacket use and applies per-model thresholds.
	  */
	 public static void initialize() {
		 int idx = 0; 
	
		 // fill out the array
		 for (int i = 0; i < numSamples; ++i)
		 {
			 // 18000 Hz sine sampled at 44100 Hz, so the argument advances 2π/2.45 radians per
			 // sample.
			 sample[i] = Math.sin(2 * Math.PI * i / (sampleRate/freqOfTone));
		 }         

		 // convert to Hi  and Low 16 bit wave data
		 for (double dVal : sample) 
		 {
			 // Full-scale tone in the odd (right) slot and silence in the even (left) slot, so the
			 // power tone never overlaps the data channel.
			 short val = (short) ((dVal * 32767));
			 short valLow = (short) ((dVal * 0));
			 generatedPwr[idx++] = valLow;
			 generatedPwr[idx++] = val;
		 }
		  
		 // Leaving RX_IDLE here is what lets the parser start consuming bytes.
		 rx_status = RX_HEADER; 
		 // Both threads create their forwarding handlers inside run, so their handler fields stay
		 // null until each thread has prepared its looper.
		 tpacketAnalyzing = new tPacketAnalyzing(mPacketAnalyzer);
		 tpacketAnalyzing.setDaemon(true); 
		 tpacketAnalyzing.start();
		 fskOutThread = new FSKoutPacket(mSendPacket); 
		 fskOutThread.setDaemon(true);
		 fskOutThread.start();
		 
		 // Minimum mono 16-bit recording buffer; checkRecording and the decoder size their buffers
		 // and reads with it.
		 bufferSize = AudioRecord.getMinBufferSize(sampleRate, 
				 										RECORDER_CHANNELS, 
				 										RECORDER_AUDIO_ENCODING);
		 Log.d("My Tag", "bufferSize  : " + bufferSize );
		 minBufferSize = AudioTrack.getMinBufferSize(sampleRate,
                 											AudioFormat.CHANNEL_OUT_STEREO,
                 											AudioFormat.ENCODING_PCM_16BIT);
		 Log.d("My Tag", "minBufferSize:" + minBufferSize );
		 
		 InitDeviceModelCheck();
	 }
	 
	 static float MaximumPowerLevel = 1.0F; 
	 
	 /**
	  * Logs build properties and, for a fixed list of model identifiers, narrows the decoder's
	  * high/low thresholds to ±1000. THValue stays at -6000. Models not listed keep the current
	  * values.
	  */
	 public static void InitDeviceModelCheck() {
//		 오디오 입력 기능 체크 및 Threshold Level 설정 부분을 선언함. 
	
		 Log.d("My Tag", "BOARD: " + android.os.Build.BOARD);
		 Log.d("My Tag", "BRAND: " + android.os.Build.BRAND);
		 Log.d("My Tag", "CPU_ABI: " + android.os.Build.CPU_ABI);
		 Log.d("My Tag", "DEVICE: " + android.os.Build.DEVICE);
		 Log.d("My Tag", "DISPLAY: " + android.os.Build.DISPLAY);
		 Log.d("My Tag", "FINGERPRINT: " + android.os.Build.FINGERPRINT);
		 Log.d("My Tag", "HOST: " + android.os.Build.HOST);
		 Log.d("My Tag", "ID: " + android.os.Build.ID);
		 Log.d("My Tag", "MANUFACTURER: " + android.os.Build.MANUFACTURER);
		 Log.d("My Tag", "MODEL: " + android.os.Build.MODEL);
		 Log.d("My Tag", "PRODUCT: " + android.os.Build.PRODUCT); 
		 Log.d("My Tag", "TAGS: " + android.os.Build.TAGS);
		 Log.d("My Tag", "TIME: " + android.os.Build.TIME);
		 Log.d("My Tag", "TYPE: " + android.os.Build.TYPE);
		 Log.d("My Tag", "USER: " + android.os.Build.USER);

//		 DeviceModel 
		 if( android.os.Build.MODEL.equals("SHV-E210S")||
			 android.os.Build.MODEL.equals("SHV-E210K")||
			 android.os.Build.MODEL.equals("SHV-E210L")) {	 
			 Log.d("My Tag","MODEL:한국 갤럭시 3 ");
		 } else if(android.os.Build.MODEL.equals("GT-I9300")||
				 android.os.Build.MODEL.equals("GT-I9300T")) { 
			 Log.d("My Tag","MODEL:International 3G 갤럭시 3 ");
		 } else if(android.os.Build.MODEL.equals("GT-I9305")||
				 android.os.Build.MODEL.equals("GT-I9305T")) { 
			 Log.d("My Tag","MODEL:International LTE 갤럭시 3 ");
		 } else if(android.os.Build.MODEL.equals("SGH-T999")||
				 android.os.Build.MODEL.equals("SAMSUNG-SGH-T999")) { 
			 Log.d("My Tag","MODEL:United Status& CANADA 갤럭시 3 ");
		 } else if(android.os.Build.MODEL.equals("SGH-I747")||
				 android.os.Build.MODEL.equals("SAMSUNG-SGH-I747")) { 
			 Log.d("My Tag","MODEL:United Status& CANADA LTE 갤럭시 3 ");
		 } else if(android.os.Build.MODEL.equals("SCH-R530")|| 
			 	 android.os.Build.MODEL.equals("SCH-I535")||
			 	 android.os.Build.MODEL.equals("SPH-L710")) { 
			 Log.d("My Tag","MODEL:United Status LTE 갤럭시 3 ");
		 } else if(android.os.Build.MODEL.equals("SHW-M380W")) { 
			 Log.d("My Tag","MODEL:한국 갤럭시 Tab 10.1 ");
		 } else if(android.os.Build.MODEL.equals("SGH-I777") || 
				 android.os.Build.PRODUCT.equals("SGH-I777")) { 
			 Log.d("My Tag","MODEL:미국 갤럭시 2 ");
		 } else if(android.os.Build.MODEL.equals("GT-N7100")) { 
			 Log.d("My Tag","MODEL: 인도 노트2 ");
		 } else if(android.os.Build.MODEL.equals("SM-N900S")) { 
			 Log.d("My Tag","MODEL: 한국 삼성 갤럭시노트3 ");
			 // Same threshold set applies to every listed model in this chain.
			 THValue = -6000;   
			 HighTHValue = 1000;    
			 LowTHValue = -1000; 
		 } else if(android.os.Build.MODEL.equals("SM-N900K")) { 
			 THValue = -6000;   
			 HighTHValue = 1000;    
			 LowTHValue = -1000; 
		 } else if(android.os.Build.MODEL.equals("SM-N900L")) { 
			 THValue = -6000;   
			 HighTHValue = 1000;    
			 LowTHValue = -1000; 
		 } else if(android.os.Build.MODEL.equals("SM-N900A")) { 
			 THValue = -6000;   
			 HighTHValue = 1000;    
			 LowTHValue = -1000;  
		 } else if(android.os.Build.MODEL.equals("SM-N900T")) { 
			 THValue = -6000;   
			 HighTHValue = 1000;     
			 LowTHValue = -1000; 
		 } else if(android.os.Build.MODEL.equals("SM-N900P")) { 
			 THValue = -6000;   
			 HighTHValue = 1000;    
			 LowTHValue = -1000; 
		 } else if(android.os.Build.MODEL.equals("SM-N900V")) { 
			 THValue = -6000;   
			 HighTHValue = 1000;    
			 LowTHValue = -1000; 
		 }else if(android.os.Build.MODEL.equals("SM-N9002")) { 
			 THValue = -6000;   
			 HighTHValue = 1000;    
			 LowTHValue = -1000; 
		 }else if(android.os.Build.MODEL.equals("SM-N9006")) { 
			 THValue = -6000;   
			 HighTHValue = 1000;    
			 LowTHValue = -1000; 
		 }else if(android.os.Build.MODEL.equals("SM-N9008V")) { 
			 THValue = -6000;   
			 HighTHValue = 1000;     
			 LowTHValue = -1000; 
		 }else if(android.os.Build.MODEL.equals("SM-N9008")) { 
			 THValue = -6000;   
			 HighTHValue = 1000;     
			 LowTHValue = -1000; 
		 }else if(android.os.Build.MODEL.equals("SM-N9009")) { 
			 THValue = -6000;   
			 HighTHValue = 1000;     
			 LowTHValue = -1000; 
		 }else if(android.os.Build.MODEL.equals("SC-01F")) { 
			 THValue = -6000;   
			 HighTHValue = 1000;     
			 LowTHValue = -1000; 
		 }else if(android.os.Build.MODEL.equals("SCL22")) { 
			 THValue = -6000;   
			 HighTHValue = 1000;     
			 LowTHValue = -1000; 
		 } 
	 } 
	 
	 /**
	  * Opens the microphone with the bufferSize from initialize, marks recording active and starts
	  * the decoding thread. The caller's thread sleeps one second before the decoder thread
	  * starts.
	  */
	 public static void checkRecording() {
		 recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 
				 								sampleRate,
				 								RECORDER_CHANNELS, 
				 								RECORDER_AUDIO_ENCODING,
				 								bufferSize); 
		 recorder.startRecording(); 
		 isRecording = true; 
		 recordingThread = new Thread(new Runnable() {
			public void run() {
				checkRecordingSignal();
			}
			 
		 }, "AudioRecorder Thread"); 
		 
		// While this sleep runs, the recorder is already capturing; its samples are read once the
		// thread starts.
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		 recordingThread.start();  
		 
	 }
	 
	 /**
	  * Restarts the power tone. It stops and joins any running power thread, replaces both audio
	  * tracks, routes audio to the wired output at maximum music volume and starts a new daemon
	  * thread running sendSignal. It also stores ctx in ch_ctx.
	  */
	 public static void startPower(Context ctx) {  
		 ch_ctx = ctx; 
		 if(powThread != null) {
			 // mQuit ends sendSignal's loop, so the join can return.
			 mQuit = true;
			 powThread.interrupt();
			 try {
				 powThread.join();
			 } catch (InterruptedException e) {
				 e.printStackTrace();
			 }
			 powThread = null;
		 }
		 if(powerAudioTrack != null) {
			 powerAudioTrack.release();
		 }
		 if(dataAudioTrack != null) {
			 dataAudioTrack.release();
		 }
		 // Streaming stereo 16-bit tracks with a buffer of sampleRate bytes; mSendPacket uses the
		 // data track and sendSignal the power track.
		 dataAudioTrack = new AudioTrack(
					AudioManager.STREAM_MUSIC,
					sampleRate,
					AudioFormat.CHANNEL_OUT_STEREO,
                   AudioFormat.ENCODING_PCM_16BIT,
                   sampleRate,
                   AudioTrack.MODE_STREAM);
		 
		 powerAudioTrack = new AudioTrack(
				 		AudioManager.STREAM_MUSIC,
				 		sampleRate,
				 		AudioFormat.CHANNEL_OUT_STEREO,
                        AudioFormat.ENCODING_PCM_16BIT,
				 		sampleRate,
				 		AudioTrack.MODE_STREAM);
		 
		 // Turns off mute, speakerphone and Bluetooth SCO and selects normal mode, so sound goes
		 // through the jack. Music volume is raised to its maximum, showing the volume UI.
		 AudioManager mAudioManager = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE); 
		 mAudioManager.setMicrophoneMute(false);
		 mAudioManager.setSpeakerphoneOn(false);
		 mAudioManager.setBluetoothScoOn(false);
		 mAudioManager.setMode(AudioManager.MODE_NORMAL); 
		 int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); 
		 mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_SHOW_UI);
		 
		if(powThread != null) {
			powThread.interrupt();
			powThread = null; 
		}

		powThread = new Thread(new Runnable() { 

			public void run() {

				// mQuit is cleared here on the new thread, after the join above, so stale quit
				// requests cannot stop the new loop.
				if (!Thread.interrupted()) {          
					mQuit = false;
					isRecording = true; 
					sendSignal(); 
				}
			} 

		}, "Power Thread");
		powThread.setDaemon(true);
		
		// One-second pause on the caller's thread before the tone starts.
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		powThread.start();    
	 }
	 
	 /**
	  * mQuit is set before the power track is released. sendSignal ends on the exception from the
	  * released or null track, or on seeing mQuit. Clearing isRecording also ends the
	  * decoder loop.
	  */
	 public static void stopPower() { 
		 if(powThread != null) { 
				if(powerAudioTrack !=null) {
					 mQuit= true;
					 isRecording = false; 
					 powerAudioTrack.stop();
					 powerAudioTrack.release();
					 powerAudioTrack = null;  
				 }
				// The data track is stopped and released, but the reference is kept; startPower
				// later releases it again before creating a new one.
				if(dataAudioTrack !=null) { 
					dataAudioTrack.stop(); 
					dataAudioTrack.release(); 
				}
			powThread.interrupt();
			powThread = null; 
		 } 
	 }
	 
	 /**
	  * Loops until mQuit. Each pass queues one second of tone. An exception is ignored and the loop
	  * keeps going, unless the power track is null or not initialised, which ends the loop.
	  */
	 public static void sendSignal() {
		 // Each write of generatedPwr queues 88200 shorts, one second of stereo audio; a write on
		 // a streaming track blocks until the data is queued, which paces the loop.
		 while(!mQuit) {
			 try {  
				 powerAudioTrack.play(); 
				 powerAudioTrack.setStereoVolume(MaximumPowerLevel, MaximumPowerLevel);
				 powerAudioTrack.write(generatedPwr, 0, generatedPwr.length);
			 } catch (Exception e) {
				 AudioTrack track = powerAudioTrack;
				 if (track == null || track.getState() != AudioTrack.STATE_INITIALIZED) {
					 break;
				 }
			 }
		 }
	 }
	 
		// receive Sig 계산부. //
		public static void checkRecordingSignal() {
			short buffer[] = new short[bufferSize];
			short ybuffer[] = new short[bufferSize];
			boolean recognize_status = false;
			boolean end_byte_delay = false;
			int input_count = 0;

			// phase_status counts high-to-low transitions in the current symbol, and
			// highLevelcount and lowLevelcount count samples on each side. received_UartBit_status
			// is the next expected bit position.
			int phase_status = 0;
			int origin_phase = LOW; 
			int highLevelcount=0;
			int lowLevelcount=0;
			int received_UartBit_status = 1;
			boolean bitInput_status = false;
			char uartByte = 0x00;

			int i;

			int read = 0 ;
			int y_count = 0 ; 
			// Last two raw and last two filtered samples of the previous block, so the filter
			// carries across block boundaries.
			short[] cur_x_buffer = new short[2]; 
			short[] cur_y_buffer = new short[2]; 
			cur_x_buffer[0] = 0x0000;
			cur_x_buffer[1] = 0x0000;
			cur_y_buffer[0] = 0x0000;
			cur_y_buffer[1] = 0x0000; 
			ybuffer[0] = 0x0000;
			ybuffer[1] = 0x0000;

			while (isRecording) { 
				read = recorder.read(buffer, 0, bufferSize);  
				 // -3 is AudioRecord.ERROR_INVALID_OPERATION; such a read is skipped.
				 if(-3 != read) {     
				// When the carried filter output is zero, as on the first block, the first two
				// outputs start at zero; otherwise they are computed from the carried samples.
				if ( 0 == cur_y_buffer[0]  ) {

					y_count = 0 ;
					ybuffer[y_count++] = 0; 
					ybuffer[y_count++] = 0; 
				} else {
					   // Filter: y[n] = 0.2 * (x[n-2] + 2x[n-1] + x[n] - 0.19097 y[n-2] - 0.33072
					   // y[n-1]). The sum is truncated to int before the 0.2 scale.
					   ybuffer[0] =  (short) ((int) (cur_x_buffer[0] * 1 + cur_x_buffer[1] * 2 + buffer[0] * 1 + -0.1909748596 * cur_y_buffer[0] + -0.3307230873 * cur_y_buffer[1] ) * (0.2));      
					   ybuffer[1] =  (short) ((int) (cur_x_buffer[1] * 1 + buffer[0] * 2+ buffer[1] * 1 +- 0.1909748596 * cur_y_buffer[1] + -0.3307230873 * ybuffer[0] ) * (0.2)); 
				}
				// ybuffer[k] is the filtered value for buffer[k], so the loop fills slots 2 to
				// read-1.
				for (i = 0; i < read-2; i++) { 
					ybuffer[i+2]= (short) ((int) (buffer[i] * 1 + buffer[i + 1] * 2 + buffer[i + 2] * 1 + -0.1909748596  * ybuffer[i] + -0.3307230873 * ybuffer[i + 1] ) * (0.2));

				}  

				for(i = 0 ; i < read; i++) {
					int inputBuffer = ybuffer[i]; 
					
					// Inside a byte window: samples are decoded. Outside one, the code waits for a
					// threshold crossing.
					if (recognize_status) { 
						if (negPosFlag) 
							inputBuffer *= -1; 
						
							input_count++; 
							// Symbols are decoded only for the first 190 samples of the window;
							// samples 190 to 219 are ignored and at 220 the window closes.
							if(input_count < 190) {
								// A rising edge (LOW to HIGH) ends a symbol. Its counts decide the
								// bit, and then the counters reset.
								if (inputBuffer > HighTHValue) {
									if(origin_phase == LOW) { 

										highLevelcount++;
										origin_phase = HIGH; 


										// Two falling crossings with 14 to 17 samples in all and 4
										// to 14 low samples count as a low symbol. A low symbol is
										// the start symbol, a 0 bit or the stop symbol, depending
										// on position.
										if(phase_status == 2 && recognize_status != false) {   
											if(highLevelcount+lowLevelcount>=14 &&
													highLevelcount+lowLevelcount<18 &&
													lowLevelcount >= 4 && lowLevelcount <= 14) {

												if(received_UartBit_status == START_BIT) {
													lowLevelcount = 0 ;
													phase_status = 0;
													highLevelcount = 0;

													received_UartBit_status = 1; 
												} else if(received_UartBit_status == END_BIT) {
													// The stop symbol completes the byte:
													// bitInput_status hands it on below and the position
													// returns to START_BIT.
													received_UartBit_status = START_BIT; 
													highLevelcount = 0;
													lowLevelcount =0; 
													phase_status =0; 
													bitInput_status = true; 
													end_byte_delay = true; 

												} else {
													// Bit positions 1 to 8 fill data[0] to data[7] in
													// arrival order.
													data[received_UartBit_status-1] = 0;
													received_UartBit_status++;
												}
												lowLevelcount = 0;
												phase_status = 0; 
												highLevelcount=0;
											} 
										} else if(phase_status == 4 && recognize_status != false  ) {
											// Four falling crossings with 5 to 20 low samples
											// count as a 1 bit. At the start or stop position it
											// does not add a bit, and the position returns to
											// START_BIT.
											if(lowLevelcount >= 5 && lowLevelcount <= 20) {

												if(received_UartBit_status == START_BIT)  { 
													received_UartBit_status = START_BIT; 
												}
												else if(received_UartBit_status == END_BIT) { 
													received_UartBit_status = START_BIT; 
												} else {
													data[received_UartBit_status-1] = 1;
													received_UartBit_status++;
												}  
												lowLevelcount = 0;
												highLevelcount = 0;
												phase_status = 0;
											}  
										}
									} else {

										highLevelcount++;
									}
								} else if(inputBuffer >= LowTHValue && inputBuffer <= HighTHValue) {
									if(origin_phase == LOW) { 
										lowLevelcount++;
										origin_phase = LOW; 
									} else {
										origin_phase = HIGH; 
										highLevelcount++;
									}
								} else {
									// A sample below LowTHValue.
									if(origin_phase == LOW) { 
										lowLevelcount++;
										origin_phase = LOW; 
									} else {
										// A HIGH-to-LOW change adds one falling crossing. If it is
										// the first crossing of a symbol, the counts from the
										// previous symbol are cleared.
										origin_phase = LOW; 
										if(phase_status == 0) { 
											lowLevelcount = 0 ; 
											highLevelcount = 0 ;
										}
										lowLevelcount++;
										phase_status = phase_status +1;
									}
								}
							} else {
								// end of a byte window: stop recognizing after 220 samples
								if (end_byte_delay) { 
									// Both branches do the same thing: the window closes at 220
									// samples and the detector waits for the next threshold
									// crossing.
									if(input_count >= 220) { 
										recognize_status = false; 
										end_byte_delay = false; 
										input_count = 0 ; 
									}
								} else {
									if(input_count >= 220) { 
										recognize_status = false; 
										end_byte_delay = false; 
										input_count = 0  ;  
									} 
								}  
							}
					} else { 
						// threadhold  Start bit 입력부분.
						if ((inputBuffer <= THValue)) {
							// Negative trigger: a window opens, the start symbol is expected, and
							// this sample counts as the first low sample.
							highLevelcount = 0 ; 
							lowLevelcount = 0 ;
							input_count = 0; 
							phase_status = 1; 
							recognize_status = true; 
							received_UartBit_status = START_BIT; 
							bitInput_status = false; 
							origin_phase = LOW;
							lowLevelcount++;
							end_byte_delay = false; 
							
							negPosFlag = false; 
							
						} else if(inputBuffer >= THValue * -1) {
							// Positive trigger at or above 6000: same setup, but the window's
							// samples are negated.
							highLevelcount = 0 ; 
							lowLevelcount = 0 ;
							input_count = 0; 
							phase_status = 1; 
							recognize_status = true; 
							received_UartBit_status = START_BIT; 
							bitInput_status = false; 
							origin_phase = LOW;
							lowLevelcount++;
							end_byte_delay = false; 
							negPosFlag = true; 
						} else { 
							// No trigger: the counters stay cleared while idle.
							input_count = 0 ;
							highLevelcount = 0 ;
							lowLevelcount = 0 ;
							negPosFlag = false; 
						}
					}
					if(bitInput_status) {
						bitInput_status = false;
						char ucdata;
						// data[0] is shifted furthest, so the first bit received is the most
						// significant. Example: 0,0,1,0,1,0,0,0 gives 0x28, which is '('.
						for(ucdata=0; ucdata < 8; ucdata++) {
							uartByte <<= 1; 
							uartByte += data[ucdata];  
					
						}
						inputData = uartByte;
				        
						String hexData= Integer.toHexString(uartByte); 
				           
						// Forces the parser back to RX_HEADER on '(' when it was left at RX_END.
						// This state change is made on the recording thread.
						if(inputData == CMD_HEADER && rx_status == RX_END) {
							rx_status =  RX_HEADER;
						} 
						// mHandler receives a copy of every byte; the parser gets its copy through
						// the tPacketAnalyzing looper, which forwards it to mPacketAnalyzer.
						mHandler.sendEmptyMessage(inputData); 
						tpacketAnalyzing.mBackhandler.sendEmptyMessage(inputData); 
						
						uartByte = 0x00; 
					}
				}

				// Keeps the last two input and output samples for the next block. Blocks of two
				// samples or fewer reset them, which makes the next block start from zero.
				if(-3 != read) { 
					if(read > 2) { 
						cur_x_buffer[0] = buffer[read-2]; 
						cur_x_buffer[1] = buffer[read-1]; 
						cur_y_buffer[0] = ybuffer[read-2]; 
						cur_y_buffer[1] = ybuffer[read-1];  
					 } else { 
						cur_x_buffer[0] = 0x0000; 
						cur_x_buffer[1] = 0x0000; 
						cur_y_buffer[0] = 0x0000; 
						cur_y_buffer[1] = 0x0000;
					 } 
				} 
			 }
			}
		}
		
		/**
		 * Sets isRecording false and joins the decoder thread before stopping and releasing the
		 * recorder, so its read loop has finished first. The join is skipped when called from the
		 * decoder thread itself.
		 */
		public static void stopRecording() {
			if (null != recorder) {
				isRecording = false;
				if (recordingThread != null && recordingThread != Thread.currentThread()) {
					try {
						recordingThread.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				recorder.stop();
				recorder.release(); 
				recorder = null;
				recordingThread = null;  
			} 
		}
		
	 
		enum measureMEthode { 
			BLOOD, 
			CONTROLSOLUTION
		}
		
		 /**
		  * Builds and plays one outgoing packet for request codes 0 to 7, running on the looper
		  * that created this class's static handlers. Messages posted to fskOutThread's handler
		  * are forwarded here. Each packet is seven bytes: '(', 0x02, three request bytes,
		  * checksum and ')'. Any other code sets no length, so nothing is modulated.
		  * dataAudioTrack comes from startPower, so startPower must have run first.
		  */
		 static Handler mSendPacket = new Handler() {
			 @Override
			 public void handleMessage(Message msg) {
				int message = msg.what; 
				double waves = 0.0;
				short[] ss = new short[minBufferSize];
				int st_cnt = 0;
				int sample_cnt = 0;
				char checksum=0; 
				char[] ucTXBuffer = new char[64];
				char txSend_length = 0x00; 
				
				switch(message)
				{
					// Request 0 ends in CMD_ACK; the others vary the three request bytes.
					case 0:
						ucTXBuffer[st_cnt++] = CMD_HEADER; 
						ucTXBuffer[st_cnt++] = 0x02;  
						ucTXBuffer[st_cnt++] = 0x00; 
						ucTXBuffer[st_cnt++] = 0x00; 
						ucTXBuffer[st_cnt++] = CMD_ACK;
						// Checksum is the XOR of every byte after the header. For request 0:
						// 0x02^0x00^0x00^0x01 = 0x03.
						for(int i=1;i < st_cnt; i++ )
						{
							checksum = (char) (checksum ^ ucTXBuffer[i]); 
						}
						ucTXBuffer[st_cnt++] = checksum; 
						ucTXBuffer[st_cnt++] = CMD_END;
						txSend_length = 0x07; 
						break;
					case 1:
						ucTXBuffer[st_cnt++] = CMD_HEADER; 
						ucTXBuffer[st_cnt++] = 0x02;  
						ucTXBuffer[st_cnt++] = 0x00;
						ucTXBuffer[st_cnt++] = 0x01; 
						ucTXBuffer[st_cnt++] = 0x00;
						for(int i=1;i < st_cnt; i++ )
						{
							checksum = (char) (checksum ^ ucTXBuffer[i]); 
						}
						ucTXBuffer[st_cnt++] = checksum; 
						ucTXBuffer[st_cnt++] = CMD_END;
						txSend_length = 0x07; 
						break;
					case 2:
						ucTXBuffer[st_cnt++] = CMD_HEADER; 
						ucTXBuffer[st_cnt++] = 0x02;  
						ucTXBuffer[st_cnt++] = 0x00; 
						ucTXBuffer[st_cnt++] = 0x02; 
						ucTXBuffer[st_cnt++] = 0x00;
						for(int i=1;i < st_cnt; i++ )
						{
							checksum = (char) (checksum ^ ucTXBuffer[i]); 
						}
						ucTXBuffer[st_cnt++] = checksum; 
						ucTXBuffer[st_cnt++] = CMD_END;
						txSend_length = 0x07; 
						break;
					// Request 3 ends in CMD_CHECKVERSION: 0x02^0x00^0x00^0x07 = 0x05.
					case 3: 
						ucTXBuffer[st_cnt++] = CMD_HEADER; 
						ucTXBuffer[st_cnt++] = 0x02;  
						ucTXBuffer[st_cnt++] = 0x00; 
						ucTXBuffer[st_cnt++] = 0x00; 
						ucTXBuffer[st_cnt++] = CMD_CHECKVERSION;
						for(int i=1;i < st_cnt; i++ )
						{
							checksum = (char) (checksum ^ ucTXBuffer[i]); 
						}
						ucTXBuffer[st_cnt++] = checksum; 
						ucTXBuffer[st_cnt++] = CMD_END;
						txSend_length = 0x07;
						break;
					case 4: 
						ucTXBuffer[st_cnt++] = CMD_HEADER; 
						ucTXBuffer[st_cnt++] = 0x02;  
						ucTXBuffer[st_cnt++] = 0x00; 
						ucTXBuffer[st_cnt++] = 0x00; 
						ucTXBuffer[st_cnt++] = CMD_MODE_CHECK;
						for(int i=1;i < st_cnt; i++ )
						{
							checksum = (char) (checksum ^ ucTXBuffer[i]); 
						}
						ucTXBuffer[st_cnt++] = checksum; 
						ucTXBuffer[st_cnt++] = CMD_END;
						txSend_length = 0x07;
						break;
					case 5:
						ucTXBuffer[st_cnt++] = CMD_HEADER; 
						ucTXBuffer[st_cnt++] = 0x02;  
						ucTXBuffer[st_cnt++] = 0x00; 
						ucTXBuffer[st_cnt++] = 0x03; 
						ucTXBuffer[st_cnt++] = 0x00; 
						for(int i=1;i < st_cnt; i++ )
						{
							checksum = (char) (checksum ^ ucTXBuffer[i]); 
						}
						ucTXBuffer[st_cnt++] = checksum; 
						ucTXBuffer[st_cnt++] = CMD_END;
						txSend_length = 0x07; 
						break;
					case 6:
						ucTXBuffer[st_cnt++] = CMD_HEADER; 
						ucTXBuffer[st_cnt++] = 0x02;  
						ucTXBuffer[st_cnt++] = 0x00; 
						ucTXBuffer[st_cnt++] = 0x04; 
						ucTXBuffer[st_cnt++] = 0x00;
						for(int i=1;i < st_cnt; i++ )
						{
							checksum = (char) (checksum ^ ucTXBuffer[i]); 
						}
						ucTXBuffer[st_cnt++] = checksum; 
						ucTXBuffer[st_cnt++] = CMD_END;
						txSend_length = 0x07;
						break;
					case 7: 
						ucTXBuffer[st_cnt++] = CMD_HEADER; 
						ucTXBuffer[st_cnt++] = 0x02;  
						ucTXBuffer[st_cnt++] = 0x00; 
						ucTXBuffer[st_cnt++] = 0x00; 
						ucTXBuffer[st_cnt++] = CMD_STATUS_CHECK;
						for(int i=1;i < st_cnt; i++ )
						{
							checksum = (char) (checksum ^ ucTXBuffer[i]); 
						}
						ucTXBuffer[st_cnt++] = checksum; 
						ucTXBuffer[st_cnt++] = CMD_END;
						txSend_length = 0x07;
					default: 
						break;
				}
				// Each byte takes 560 shorts (280 stereo frames): 10 lead-in samples at -1000, a
				// start symbol, eight bit symbols, a stop symbol and 50 silent samples. A
				// seven-byte packet fills the first 3920 shorts; later slots are never written, so
				// they stay zero.
				for(int dCount =0 ; dCount < txSend_length; dCount++)
				{
					char ucBufferData =ucTXBuffer[dCount];
					for(int u=0;u< 10; u++ ) { 
						samplesData[sample_cnt++] = -1000; 
						samplesData[sample_cnt++] = 0 ; 
					}

					// Start symbol, sent as a 0-bit waveform.
					for(int u=0;u< 22; u++ ){
						samplesData[sample_cnt++] = (short) (lowSinData[u]); 
						samplesData[sample_cnt++] = 0 ; 

					}

					// Bits go most significant first, matching the receiver's byte assembly.
					for(int i=8;i>0;i--) {

					if(((ucBufferData >> (i-1)) & 0x01) == 1) {
						for(int u=0;u< 22; u++ ){
							samplesData[sample_cnt++] = (short) (highSinData[u]); 
							samplesData[sample_cnt++] = 0 ; 

						}

					} else {
						for(int u=0;u< 22; u++ ){
							samplesData[sample_cnt++] = (short) (lowSinData[u]); 
							samplesData[sample_cnt++] = 0 ; 
						}
					}
				}


					// Stop symbol, also a 0-bit waveform.
					for(int u=0;u< 22; u++ ){
						samplesData[sample_cnt++] = (short) (lowSinData[u]); 
						samplesData[sample_cnt++] = 0 ; 

					}
					
				    // waves stays 0.0, so this is silence between bytes.
				    for(int u=0;u< 50; u++ ){
						samplesData[sample_cnt++] = (short) waves; 
						samplesData[sample_cnt++] = 0 ; 

					}
					
					
					
				}

				// Left channel only at full volume, so data plays beside the right-channel power
				// tone. The whole 44100-short array is written, half a second of stereo audio per
				// packet.
				if(!mQuit) {
					dataAudioTrack.setStereoVolume(1.0F, 0.0F); 
					dataAudioTrack.write(samplesData, 0, samplesData.length);
					dataAudioTrack.play();
				}

			}
		 };
		
		
		 /**
		  * Looper thread that forwards each received byte code to the parser handler given at
		  * construction.
		  */
		 public static class tPacketAnalyzing extends Thread {
			Handler mMainhandler;
			Handler mBackhandler;
			
			tPacketAnalyzing(Handler h) { 
				mMainhandler = h; 
			}
			
			/**
			 * mBackhandler exists only after this line runs, so bytes must not be posted to it
			 * before the thread has started and prepared its looper.
			 */
			public void run()  {
				Looper.prepare();
				mBackhandler = new Handler() {
					@Override 
					public void handleMessage(Message msg) { 
						// Only msg.what is forwarded, so each message carries a single byte value.
						mMainhandler.sendEmptyMessage(msg.what); 
					}
				};
			    Looper.loop();
			}
		}
		 
		 /**
		  * Looper thread that forwards request codes to mSendPacket.
		  */
		 public static class FSKoutPacket extends Thread {
			 public Handler mBackhander; 
			 public Handler mMainhandler;
			 
			 FSKoutPacket(Handler h) {
				 mMainhandler = h; 
			 }
			 
			 public void run() {
				 Looper.prepare();
				 mBackhander = new Handler() {
					 @Override
					 public void handleMessage(Message msg) {
						 // Only the request code in msg.what is forwarded; packet building happens
						 // on the target handler's thread.
						 mMainhandler.sendEmptyMessage(msg.what);
					 }
				 };
				 Looper.loop();
			 }
		 }
	 
}
