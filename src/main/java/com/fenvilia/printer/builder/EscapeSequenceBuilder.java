/*
 * Converts text with embedded sequences that open with ESC and '|' into printer bytes: build finds
 * candidate sequences with a regular expression, maps each one through getPrinterCommand or
 * getPrinterCommandFarsi to command bytes, and encodes the text between them. The charset and
 * patternError choose one of three paths. The plain path encodes as it goes. The Farsi path also
 * accepts sequences whose ESC '|' comes after the command text, and converts the text with the
 * FarsiBuilder classes. The Arabic path shapes and reorders the text with ICU before matching.
 * Every member is static; the character width and height persist across calls, so size commands
 * build on earlier ones until a reset.
 */
package com.fenvilia.printer.builder;

import com.fenvilia.printer.POSCommand;
import com.fenvilia.printer.PrinterCommand;
import com.fenvilia.printer.charset.Cp864;
import com.fenvilia.printer.charset.Farsi;
import com.fenvilia.printer.charset.Windows1251;
import com.fenvilia.printer.charset.Windows1256;
import com.fenvilia.util.BXLUtility;
import com.ibm.icu.text.ArabicShaping;
import com.ibm.icu.text.ArabicShapingException;
import com.ibm.icu.text.Bidi;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 @brief EscapeSequenceBuilder クラスは、パターンにおいて、プリンタコマンドを生成します。
 static メンバのみ対応
 */
public final class EscapeSequenceBuilder {

	/**
	 @brief 指定したデータをエンコードして出力します。
	 
	 @param[in] srcString 出力する文字列
	 @param[in] srcCharset 出力する文字列のコードのキャラクターセット
	 @param[in] srcEncoding 出力する文字列のコードのエンコーディング
	 @param[in] ptrData 先頭に付加するデータ（null可）
	 @param[in] patternError trueの場合はアラビア語・ペルシャ語の処理を行いません
	 @return バイト配列
	 */
	public static byte[] build(String srcString, Charset srcCharset, String srcEncoding, byte[] ptrData, boolean patternError){
		byte[] ret;
		byte[] data;
		int i;
		// sb collects the output as text, with each recognised sequence replaced by its command;
		// it is what gets encoded with srcCharset. The list built in each branch holds the same
		// pieces as byte arrays, for results made without a charset.
		StringBuffer sb = new StringBuffer();
		
		// A true patternError always leads to the plain path. Otherwise a Cp864 or Windows1256
		// charset selects the Arabic path, a Farsi charset the Farsi path, and anything else, a
		// null charset included, the plain path. The choice goes into the static flags that are
		// read just below.
		if((!(srcCharset instanceof Cp864) && !(srcCharset instanceof Windows1256)) || !patternError == false){	//アラビア文字でない場合
			if(srcCharset instanceof Farsi && !patternError){
				inputFarsi = true;
				inputArabic = false;
				inputNormal = false;
			}else{
				inputNormal = true;
				inputFarsi = false;
				inputArabic = false;
			}
		}else{
			inputArabic = true;
			inputFarsi = false;
			inputNormal = false;
		}
		
		if(inputNormal){	//アラビア文字以外の場合
			// The pattern is compiled on every call. Each find() returns the next candidate
			// sequence from left to right; it may still be one that getPrinterCommand does not
			// support.
			Pattern p = Pattern.compile(PATTERN);
			Matcher m = p.matcher(srcString);
			String mapClass;							//<カレントパターン
			String convPat;								//<newPattern
			byte[] bufConv;								//
			int et = 0;									//<直前のesc位置（初期値0）
			int srStart = 0;							//<マッチ開始位置
			int srEnd = 0;								//<マッチ終了位置
			LinkedList<byte[]> list = new LinkedList<byte[]>();
			if(ptrData != null){
				// ptrData is turned into a String with the platform default charset and starts sb,
				// so it leads the result that is encoded with srcCharset.
				sb.append(new String(ptrData));
			}
			
			int dataLen = 0;
			while(m.find()){
				srStart = m.start();
				srEnd = m.end();
				mapClass = getPrinterCommand(srcString.substring(srStart, srEnd));
				// A null mapping leaves both et and the matcher's append position where they were,
				// so the unsupported sequence's characters stay in the text copied at the next
				// recognised match or in the tail.
				if(mapClass != null){						//BXLプリンタコマンドと一致
					convPat = mapClass;
					// appendReplacement copies the text since the previous replacement and then
					// the command. quoteReplacement stops any '$' or '\' in the command chars from
					// being read as group references.
					m.appendReplacement(sb, Matcher.quoteReplacement(convPat));

					bufConv = null;
					try{
						// The text from the previous recognised sequence up to this one is encoded
						// with srcEncoding; a null encoding uses the platform default. An unknown
						// encoding name falls back to the default through the catch, and finally
						// then adds whichever array was made.
						if(srcEncoding == null){
							bufConv = srcString.substring(et, srStart).getBytes();
						}else{
							bufConv = srcString.substring(et, srStart).getBytes(srcEncoding);
						}
					}catch(UnsupportedEncodingException | NullPointerException e){
						bufConv = srcString.substring(et, srStart).getBytes();
					}finally{
						list.add(bufConv);
						dataLen += bufConv.length;
					}
					
					//BXLプリンタコマンド生成
					data = convPat.getBytes();
					// The command bytes follow the text that precedes them, which keeps list in
					// output order. dataLen keeps the sum of all array lengths, so the final
					// buffer can be sized exactly.
					list.add(data);
					dataLen += data.length;

					et = srEnd;
				}
			}
			// et is the end of the last recognised command. With none it is 0 and the whole
			// string is the tail; a string that ends in a recognised command adds no tail.
			if(et < srcString.length()){
				// The matcher's append position equals et here, so this adds exactly the text that
				// appendReplacement has not copied yet.
				sb.append(srcString.substring(et, srcString.length()));

				bufConv = null;
				try{
					if(srcEncoding == null){
						bufConv = srcString.substring(et, srcString.length()).getBytes();
					}else{
						bufConv = srcString.substring(et, srcString.length()).getBytes(srcEncoding);
					}
				}catch(UnsupportedEncodingException | NullPointerException e){
					bufConv = srcString.substring(et, srcString.length()).getBytes();
				}finally{
					list.add(bufConv);
					dataLen += bufConv.length;
				}
			}

			// When a charset is given, the result comes from sb, which starts with the ptrData
			// prefix, and list is not used. Without a charset, the list arrays are joined below
			// instead.
			if(srcCharset != null){
				if(srcCharset instanceof Windows1251) {
					final int LENGTH_PER_CHR = 2 ;
					String converted = sb.toString();
					// LENGTH_PER_CHR reserves two bytes for every char. The split branch below
					// writes exactly two bytes, and the other branch writes whatever srcCharset
					// gives for one char.
					ByteBuffer bf = ByteBuffer.allocate(converted.length()*LENGTH_PER_CHR);
					for( i = 0; i < converted.length(); i++) {
						final char chr = converted.charAt(i);
						if(chr != 1198	//Ү Cyrillic capital letter straight U
								&& chr != 1199  //ү Cyrillic small letter straight U
								&& chr != 1256  //Ө Cyrillic capital letter barred O
								&& chr != 1257  //ө Cyrillic small letter barred O
						  )
						{
							// Every other char is encoded on its own through srcCharset;
							// String.format with %c turns the code unit back into a one-char
							// string.
							String strPut = String.format("%c",(int)chr);
							bf.put( strPut.getBytes(srcCharset)) ;
						}
						else
						{
							// These chars are written as their two UTF-16 bytes, high byte first,
							// and are not passed through the charset: 1198 is 0x04AE, which gives
							// 0x04 and then 0xAE.
							final byte c1 = ((byte)((chr & 0xFF00) >>> 8));
							final byte c2 = ((byte)(chr & 0x00FF)) ;
							bf.put(c1);
							bf.put(c2);
						}
					}
					byte[] array = bf.array();
					// bf.position() counts the bytes actually put, which can be fewer than the
					// capacity, so only that many bytes of the backing array are returned.
					return BXLUtility.copyOfRange(array, 0, bf.position());
				}
				else
				{
					// Any other charset encodes the whole of sb at once, with the prefix and the
					// command chars included.
					return sb.toString().getBytes(srcCharset);	//変換
				}
			}
			// This is reached only when srcCharset is null. The capacity equals the sum of the
			// list lengths, so the buffer fills exactly and its backing array is the result.
			ByteBuffer bb1 = ByteBuffer.allocate(dataLen);
			for(byte[] bufOfList : list){
				bb1.put(bufOfList);
			}
			ret = bb1.array();

		}else if(inputFarsi){
			// PATTERN_FARSI starts with '|', so appending it adds alternatives to PATTERN. Both
			// kinds of sequence then match: those led by ESC '|' and those whose ESC '|' comes
			// after the command text.
			Pattern p = Pattern.compile(PATTERN+PATTERN_FARSI);
			Matcher m = p.matcher(srcString);
			byte[] bufConvPer;							//バッファ
			// Integer.MAX_VALUE marks that no match has been seen yet. The first match of any
			// kind, supported or not, sets this value and et to its start.
			int firstcoPos = Integer.MAX_VALUE;			//<最初のコマンド位置
			int srStart = 0;							//<マッチ開始位置
			int srEnd = 0;								//<マッチ終了位置
			boolean match = false;						//<コマンドが見つかったか
			int et = 0;									//<直前のesc位置（初期値0）
			LinkedList<byte[]> list = new LinkedList<byte[]>();
			if(ptrData != null){
				sb.append(new String(ptrData));
			}
			
			int dataLen = 0;
			while(m.find()){
				srStart = m.start();
				srEnd = m.end();
				String strFarsi = srcString.substring(srStart, srEnd);
				// Starting et at the first match keeps the text before that match out of the loop;
				// it is converted after the loop as its own part.
				if(firstcoPos == Integer.MAX_VALUE){
					firstcoPos = srStart;
					et = srStart;
				}
				String mapClass = getPrinterCommandFarsi(strFarsi);
				// Text after the leading part, up to each recognised command, is converted and
				// added to list before that command's bytes.
				if(mapClass != null){						//BXLプリンタコマンドと一致
					m.appendReplacement(sb, Matcher.quoteReplacement(mapClass));
					String strPer = srcString.substring(et, srStart);
					// When optReorderForFarsi is 0, FarsiBuilderforEng.UnicodeToIranforEng is
					// used; any other value selects FarsiBuilder.UnicodeToIran. The same choice is
					// made for all three parts: the leading text, the text between commands and
					// the tail.
					if(optReorderForFarsi == 0){
						bufConvPer = FarsiBuilderforEng.UnicodeToIranforEng(strPer);
					}else{
						bufConvPer = FarsiBuilder.UnicodeToIran(strPer);
					}
					list.add(bufConvPer);
					dataLen += bufConvPer.length;
					data = mapClass.getBytes();
					list.add(data);
					dataLen += data.length;
					et = srEnd;
				}
				// match is set for unsupported sequences too, because it only records that
				// firstcoPos now holds a real position.
				match = true;
			}
				
			//ペルシャ語変換
			if(match){
				// The leading text is converted last but inserted at index 0, so it comes first in
				// the output. Example: "xy", then "bC" followed by ESC '|', then "z". firstcoPos
				// is 2, so the loop adds the conversion of the empty text from 2 to 2 and the bold
				// command. The tail step adds "z", and this step puts "xy" in front.
				String strPer = srcString.substring(0, firstcoPos);
				if(optReorderForFarsi == 0){
					bufConvPer = FarsiBuilderforEng.UnicodeToIranforEng(strPer);
				}else{
					bufConvPer = FarsiBuilder.UnicodeToIran(strPer);
				}
				list.add(0, bufConvPer);
				dataLen += bufConvPer.length;
			}
				
			//残りの文字列の変換
			if(et < srcString.length()){
				sb.append(srcString.substring(et, srcString.length()));
				String strFarsi = srcString.substring(et, srcString.length());
				if(optReorderForFarsi == 0){
					bufConvPer = FarsiBuilderforEng.UnicodeToIranforEng(strFarsi);
				}else{
					bufConvPer = FarsiBuilder.UnicodeToIran(strFarsi);
				}
				list.add(bufConvPer);
				dataLen += bufConvPer.length;
			}
			// The Farsi result is always joined from list, whatever srcCharset is.
			ByteBuffer bb1 = ByteBuffer.allocate(dataLen);
			for(byte[] bufOfList : list){
				bb1.put(bufOfList);
			}
			ret = bb1.array();
		}else{	//アラビア文字の場合
			int srStart = 0;							//<マッチ開始位置
			int srEnd = 0;								//<マッチ終了位置
			// The text is shaped and put into visual right-to-left order first, so every position
			// below refers to the reordered string and not to srcString.
			String str = reorderArabic(srcString);
			
			Pattern p = Pattern.compile(PATTERN);
			Matcher m = p.matcher(str);
			int firstcoPos = Integer.MAX_VALUE;			//<最初のコマンド位置
			// This first pass only records where the first match starts and where the last match
			// ends; no command is built yet.
			while(m.find()){
				srStart = m.start();
				srEnd = m.end();
				if(firstcoPos == Integer.MAX_VALUE){
					firstcoPos = srStart;
				}
			}
			// The test looks at the two chars right after the last match, or at the start of the
			// string when nothing matched and srEnd is 0. If they are '|' and then ESC, that pair
			// is dropped and ESC '|' is put at the front: '|', ESC, "abc" becomes ESC, '|', "abc".
			if(str.length() >= srEnd +2){
				byte[] pair = str.substring(srEnd, srEnd +2).getBytes();
				if(pair[0] == '|' && pair[1] == 0x1b){
					pair = new byte[] { (byte)'\u001b', (byte)'|'};
					str = new String(pair) + str.substring(0,srEnd) + str.substring(srEnd + 2, str.length());
				}else if(pair[0] == 'N' && pair[1] == '|' && str.length() >= srEnd + 3){
					pair = new byte[] { (byte)'\u001b', (byte)'|'};
					str = new String(pair) + str.substring(0, srEnd + 1) + str.substring(srEnd + 3, str.length());
				}
			}
			

			// The string is matched again because the step above may have changed it.
			Pattern p2 = Pattern.compile(PATTERN);
			Matcher m2 = p2.matcher(str);
			
			String mapClass = "";						//<カレントパターン
			String convPat;								//<newPattern
			byte[] bb = null;							//<変換済みデータ
			int et = 0;									//<直前のesc位置（初期値0）
			int dataLen = 0;
			LinkedList<byte[]> list = new LinkedList<byte[]>();
			if(ptrData != null){
				// The prefix is added only after reorderArabic has run, so it is neither shaped
				// nor reordered.
				sb.append(new String(ptrData));
			}
			
			srEnd = 0;									//<マッチ終了位置を初期化
			while(m2.find()){
				srStart = m2.start();
				srEnd = m2.end();
				mapClass = getPrinterCommand(str.substring(srStart, srEnd));
				if(mapClass != null){						//BXLプリンタコマンドと一致
					convPat = mapClass;
					// Unlike the normal branch, text before the first command and after the last
					// is appended after the loop; text between two commands is added here before
					// the command.
					if(et > 0){
						sb.append(str.substring(et, srStart));
					}
					sb.append(convPat);

					// Unlike sb, list does receive the text before the first recognised sequence,
					// because et starts at 0. The encoding fallbacks are the same as in the plain
					// path.
					try{
						if(srcEncoding == null){
							bb = str.substring(et, srStart).getBytes();
						}else{
							bb = str.substring(et, srStart).getBytes(srcEncoding);
						}
					}catch(UnsupportedEncodingException | NullPointerException e){
						bb = str.substring(et, srStart).getBytes();
					}finally{
						list.add(bb);
						dataLen += bb.length;
					}
					bb = convPat.getBytes();
					list.add(bb);
					dataLen += bb.length;
					et = srEnd;
				}
			}
			// srEnd is the end of the last match of either kind in this pass, or 0 when there was
			// none. Next, sb gets the leading text up to firstcoPos, which is used only when the
			// first match did not start at 0, and then everything after srEnd. When neither pass
			// matched, firstcoPos is still Integer.MAX_VALUE and the whole string is appended.
			if(srEnd <= str.length()){	//カレントパターン(POSCommand)以降に残ったデータの追加
				str.substring(srEnd, str.length());
				if(((firstcoPos != 0) && (firstcoPos != Integer.MAX_VALUE))){
					   sb.append(str.substring(0, firstcoPos));
				}
				sb.append(str.substring(srEnd, str.length()));

			}
			
			// sb, with its prefix, is encoded with the Arabic charset that selected this path.
			if(srcCharset != null){
				return sb.toString().getBytes(srcCharset);	//変換
			}
			ByteBuffer bb1 = ByteBuffer.allocate(dataLen);

			for(byte[] bufOfList : list){
				bb1.put(bufOfList);
			}
			ret = bb1.array();

		}
		
		return ret;
	}
	private static String reorderArabic(String str){
		// LENGTH_GROW_SHRINK lets the shaped text come out longer or shorter than the input, so
		// its positions need not line up with those of the original. If shaping fails, the input
		// is returned with no reordering at all.
		ArabicShaping shaping = new ArabicShaping(
				ArabicShaping.LENGTH_GROW_SHRINK 
				| ArabicShaping.LETTERS_SHAPE);
		try {
			str = shaping.shape(str);
		} catch (ArabicShapingException e) {
			return str;
		}
		
		Bidi bidi = new Bidi();
		// Bidi.RTL sets a right-to-left paragraph level. writeReordered returns the chars in
		// display order, and DO_MIRRORING replaces paired chars such as parentheses with their
		// mirror images. build afterwards checks for a '|' ESC pair next to the matches.
		bidi.setPara(str, Bidi.RTL, null);
		str = bidi.writeReordered(Bidi.DO_MIRRORING);
		
		try {
			// getBytes uses the platform default charset, while convertToCP864 looks for UTF-8
			// lead bytes, so the conversion applies only when that default is UTF-8. Any exception
			// in this step, including one from Charset.forName, leaves the reordered but
			// unconverted string.
			byte[] bytes = str.getBytes();
			byte[] converted = convertToCP864(bytes);
			str = new String(converted, Charset.forName("IBM-864"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	//UTF-8 のアラビア文字を CP864 のコードに変換します
	private static byte[] convertToCP864(byte[] bytes){
		// bCP864 is indexed by the idx computed below: EF BA 80 maps to index 0 and EF BB 80 to
		// index 64.
		byte[] bCP864 = {
			(byte)0xc1,(byte)0xc2,(byte)0xa2,(byte)0xc3,
			(byte)0xa5,(byte)0xc4,(byte)0xc4,(byte)0xc7,
			(byte)0xa8,(byte)0xe9,(byte)0xf5,(byte)0xc6,
			(byte)0xc6,(byte)0xc7,(byte)0xa8,(byte)0xa9,
			(byte)0xa9,(byte)0xc8,(byte)0xc8,(byte)0xc9,
			(byte)0xc9,(byte)0xaa,(byte)0xaa,(byte)0xca,
			(byte)0xca,(byte)0xab,(byte)0xab,(byte)0xcb,
			(byte)0xcb,(byte)0xad,(byte)0xad,(byte)0xcc,
			(byte)0xcc,(byte)0xae,(byte)0xae,(byte)0xcd,
			(byte)0xcd,(byte)0xaf,(byte)0xaf,(byte)0xce,
			(byte)0xce,(byte)0xcf,(byte)0xcf,(byte)0xd0,
			(byte)0xd0,(byte)0xd1,(byte)0xd1,(byte)0xd2,
			(byte)0xd2,(byte)0xbc,(byte)0xbc,(byte)0xd3,
			(byte)0xd3,(byte)0xbd,(byte)0xbd,(byte)0xd4,
			(byte)0xd4,(byte)0xbe,(byte)0xbe,(byte)0xd5,
			(byte)0xd5,(byte)0xeb,(byte)0xeb,(byte)0xd6,
			(byte)0xd6,(byte)0xd7,(byte)0xd7,(byte)0xd7,
			(byte)0xd7,(byte)0xd8,(byte)0xd8,(byte)0xd8,
			(byte)0xd8,(byte)0xdf,(byte)0xc5,(byte)0xd9,
			(byte)0xec,(byte)0xee,(byte)0xed,(byte)0xda,
			(byte)0xf7,(byte)0xba,(byte)0xba,(byte)0xe1,
			(byte)0xe1,(byte)0xf8,(byte)0xf8,(byte)0xe2,
			(byte)0xe2,(byte)0xfc,(byte)0xfc,(byte)0xe3,
			(byte)0xe3,(byte)0xfb,(byte)0xfb,(byte)0xe4,
			(byte)0xe4,(byte)0xef,(byte)0xef,(byte)0xe5,
			(byte)0xe5,(byte)0xf2,(byte)0xf2,(byte)0xe6,
			(byte)0xe6,(byte)0xf3,(byte)0xe7,(byte)0xe7,
			(byte)0xf4,(byte)0xe8,(byte)0xe8,(byte)0xe9,
			(byte)0xf5,(byte)0xfd,(byte)0xf6,(byte)0xea,
			(byte)0xea,(byte)0xf9,(byte)0xfa,(byte)0x99,
			(byte)0x9a,(byte)0x9d,(byte)0x9e,(byte)0x9d,
			(byte)0x9e
		};
		// Each input byte, or each multi-byte sequence, yields one output byte, so the input
		// length is the most that can be written; outPos counts what has been written.
		byte[] b864 = new byte[bytes.length];

		int outPos = 0;
		for(int i = 0; i < bytes.length; i++){
			byte c = bytes[i];
			// A two-byte sequence led by 0xD9 becomes its second byte plus 0x10, so D9 81 gives
			// 0x91, and the cast wraps sums above 0xFF. i moves past the second byte, so a final
			// 0xD9 with nothing after it throws ArrayIndexOutOfBoundsException, which the catch in
			// reorderArabic takes.
			if(c == (byte)0xd9){
				i++;
				c = (byte) (bytes[i] + 0x10);
			}else if(c == (byte)0xef){
				// A three-byte sequence led by 0xEF is read whole. i stops on the third byte, and
				// the for loop's i++ then moves past it.
				int secondPos = i + 1;
				i += 2;
				byte third = bytes[i];
				byte second = bytes[secondPos];
				// A middle byte of 0xB9 gives 0x7D whatever the third byte is.
				if(second == (byte)0xb9){
					c = 0x7d;
				}else{
					//EF BA xx と EF BB xx は変換テーブルを参照
					int idx = third + 0x80;
					if(second == (byte)0xbb){
						idx = third + 0xC0;
					}
					c = bCP864[idx];
				}
			}
			// Bytes that start neither sequence, such as ASCII, are copied unchanged.
			b864[outPos] = c;
			outPos++;
		}
		return b864;
	}
	/**
	 @brief マッチパターンと実際のプリンタコマンドAPIを対応づけます。対応するAPIがない場合は変換しません。
	 @param[in] srcString マッチする元の文字列
	 @return プリンタコマンド
	 */
	private static String getPrinterCommand(String srcString){
		// Each test runs Pattern.matches against the whole matched text and compiles the regex
		// again each time. The first pattern that fits decides the result, so the order of these
		// tests sets the priority.
		if(Pattern.matches(PAPER_CUT, srcString)){	//用紙をカット
			int arg;
			try{
				// The digits between ESC and '|' and the final 'P' are parsed; "ESC|100P" gives
				// 100. With no digit, as in "ESC|P", parsing fails and null is returned.
				arg = Integer.parseInt(srcString.substring(2, srcString.length() - 1));
			}catch(NumberFormatException e){
				return null;
			}
			// Only the value 100 selects the full cut; any other number, 0 included, gives a
			// partial cut.
			if (arg == 100){
				return new String(POSCommand.SELECT_CUT_MODE_CUT_PAPER_EXECUTE_FULL_CUT_BS);
			}else{
				return new String(POSCommand.SELECT_CUT_MODE_CUT_PAPER_EXECUTE_PARTIAL_CUT_BS);
			}
		}else if(Pattern.matches(FEED_PAPER_CUT, srcString)){	//用紙を送りカット
			int arg;			
			try{
				// The suffix "fP" has two letters, so two chars are cut from the end: ESC|100fP
				// gives 100 and a full cut, while ESC|fP leaves an empty string, fails to parse
				// and returns null.
				arg = Integer.parseInt(srcString.substring(2, srcString.length() - 2));
			}catch(NumberFormatException e){
				return null;
			}
			if (arg == 100){
				return new String(POSCommand.SELECT_CUT_MODE_CUT_PAPER_FEED_PAPER_EXECUTE_FULL_CUT_BS);
			}else{
				return new String(POSCommand.SELECT_CUT_MODE_CUT_PAPER_FEED_PAPER_EXECUTE_PARTIAL_CUT_BS);
			}
		}else if(Pattern.matches(FEED_PAPER_CUT_STAMP, srcString)){	//用紙を送りカット後、スタンプ押印
			// Sequences that return null, like this one, are matched but produce no command, so
			// build keeps their characters as ordinary text.
			return null;
		}else if(Pattern.matches(FIRE_STAMP, srcString)){	//スタンプ押印
			return null;
		}else if(Pattern.matches(PRINT_BITMAP, srcString)){	//指定したグラフィックスデータを印刷
			int arg;			
			try{
				// ESC|5B gives 5, written as "05" by %02d between the NV graphics header and
				// footer chars. A number of three or more digits is written in full, and no digits
				// at all returns null.
				arg = Integer.parseInt(srcString.substring(2, srcString.length() - 1));
			}catch(NumberFormatException e){
				return null;
			}
			
			return 	new String(PrinterCommand.PRINT_SPECIFIED_NV_GRAPHICS_DATA) +
					String.format("%02d", arg) +
					new String(PrinterCommand.PRINT_SPECIFIED_NV_FOOTER);
		}else if(Pattern.matches(PRINT_TOP_LOGO, srcString)){	//上ロゴ印刷
			return null;
		}else if(Pattern.matches(PRINT_BOTTOM_LOGO, srcString)){	//下ロゴ印刷
			return null;
		}else if(Pattern.matches(FEED_LINES, srcString)){	//n行改行
			int arg;			
			try{
				// The digits between ESC and '|' and "lF" are parsed; with no digit, parsing
				// fails and arg is 1.
				arg = Integer.parseInt(srcString.substring(2, srcString.length() - 2));
			}catch(NumberFormatException e){
				arg = 1;
			}
			String ret = "";
			// The line feed is repeated arg times. ESC|3lF gives three, and ESC|0lF gives an empty
			// but non-null string that removes the sequence. A number too large for int also fails
			// to parse and gives a single line feed.
			for (int i = 0; i < arg; i++){
				ret += new String(PrinterCommand.PRINT_LINE_FEED);
			}
			return ret;
		}else if(Pattern.matches(FEED_UNITS, srcString)){	//単位指定で給紙
			return null;
		}else if(Pattern.matches(FEED_REVERSE, srcString)){	//逆方向に給紙
			return null;
		}else if(Pattern.matches(PASS_THROUGH_EMBEDDED_DATA, srcString)){	//埋め込みデータのパススルー
			return null;
		}else if(Pattern.matches(PRINT_IN_LINE_BARCODE, srcString)){	//バーコード印刷
			return null;
		}else if(Pattern.matches(PRINT_IN_LINE_RULED_LINE, srcString)){	//罫線印刷
			return null;
		}else if(Pattern.matches(FONT_TYPEFACE_SELECTION, srcString)){	//テキストフォント選択
			return null;
		}else if(Pattern.matches(BOLD, srcString)){	//強調（エンファシス）
			// charAt(2) is the first char after ESC '|'; it is '!' in the turn-off form, such as
			// ESC|!bC.
			if (srcString.charAt(2) == '!'){
				return new String(PrinterCommand.TURN_EMPHASIZED_MODE_OFF);
			}else{
				return new String(PrinterCommand.TURN_EMPHASIZED_MODE_ON);
			}
		}else if(Pattern.matches(UNDERLINE, srcString)){	//下線
			// Any underline form that is not turned off selects the 2-dot underline, with or
			// without a digit, so ESC|1uC and ESC|uC give the same command.
			if (srcString.charAt(2) == '!'){
				return new String(PrinterCommand.TURN_UNDERLINE_MODE_OFF);
			}else{
				return new String(PrinterCommand.TURN_UNDERLINE_MODE_ON_2DOT_THICK);
			}
		}else if(Pattern.matches(ITALIC, srcString)){	//イタリック
			return null;
		}else if(Pattern.matches(ALTERNATE_COLOR, srcString)){	//Alternate Colors
			return null;
		}else if(Pattern.matches(REVERSE_VIDEO, srcString)){	//反転印刷
			if (srcString.charAt(2) == '!'){
				return new String(PrinterCommand.TURN_REVERSE_PRINT_MODE_OFF);
			}else{
				return new String(PrinterCommand.TURN_REVERSE_PRINT_MODE_ON);
			}
		}else if(Pattern.matches(SHADING, srcString)){	//Shading
			return null;
		}else if(Pattern.matches(SINGLE_HIGH_WIDE, srcString)){	//1高さ1倍幅
			// characterWidth and characterHeight are static and outlive this call, so each size
			// command starts from the size left by earlier sequences, even those of earlier build
			// calls. The char after SELECT_CHARACTER_SIZE is their sum.
			characterWidth = 0; characterHeight = 0;
			return 	new String(PrinterCommand.SELECT_CHARACTER_SIZE) +
					(char)(characterHeight + characterWidth);
		}else if(Pattern.matches(DOUBLE_WIDE, srcString)){	//2倍幅
			// Only the width is set here, so an earlier height stays: after ESC|3vC, which sets
			// height 2, this sends 16 + 2 = 18.
			characterWidth = 16;
			return 	new String(PrinterCommand.SELECT_CHARACTER_SIZE) +
					(char)(characterHeight + characterWidth);
		}else if(Pattern.matches(DOUBLE_HIGH, srcString)){	//2高さ
			characterHeight = 1;
			return 	new String(PrinterCommand.SELECT_CHARACTER_SIZE) +
					(char)(characterHeight + characterWidth);
		}else if(Pattern.matches(DOUBLE_HIGH_WIDE, srcString)){	//2倍高さ2倍幅
			characterWidth = 16;
			characterHeight = 1;
			return 	new String(PrinterCommand.SELECT_CHARACTER_SIZE) +
					(char)(characterHeight + characterWidth);
		}else if(Pattern.matches(SCALE_HORIZONTALLY, srcString)){	//水平方向拡大率(n*H)
			// charAt(2) is the single digit the pattern allows. Widths rise by 16 per step and so
			// fill the upper four bits: '3' gives 32. The digits '0', '1' and '9' fall to the
			// default and reset the width to 0.
			switch(srcString.charAt(2)){
				case '2':{
					characterWidth = 16;
					break;
				}
				case '3':{
					characterWidth = 32;
					break;
				}
				case '4':{
					characterWidth = 48;
					break;
				}
				case '5':{
					characterWidth = 64;
					break;
				}
				case '6':{
					characterWidth = 80;
					break;
				}
				case '7':{
					characterWidth = 96;
					break;
				}
				case '8':{
					characterWidth = 112;
					break;
				}
				default:{
					characterWidth = 0;
				}
			}
			return 	new String(PrinterCommand.SELECT_CHARACTER_SIZE) +
					(char)(characterHeight + characterWidth);
		}else if(Pattern.matches(SCALE_VERTICALLY, srcString)){	//垂直方向拡大率(n*V)
			// Heights rise by 1 per step in the lower four bits, '2' giving 1. With a width of 32
			// set earlier by ESC|3hC, the sequence ESC|2vC sends 33 (0x21).
			switch(srcString.charAt(2)){
				case '2':{
					characterHeight = 1;
					break;
				}
				case '3':{
					characterHeight = 2;
					break;
				}
				case '4':{
					characterHeight = 3;
					break;
				}
				case '5':{
					characterHeight = 4;
					break;
				}
				case '6':{
					characterHeight = 5;
					break;
				}
				case '7':{
					characterHeight = 6;
					break;
				}
				case '8':{
					characterHeight = 7;
					break;
				}
				default:{
					characterHeight = 0;
				}
			}
			return 	new String(PrinterCommand.SELECT_CHARACTER_SIZE) +
					(char)(characterHeight + characterWidth);
		}else if(Pattern.matches(RGB_COLOR, srcString)){	//RGBカラー
			return null;
		}else if(Pattern.matches(SUB_SCRIPT, srcString)){	//下付き文字
			return null;
		}else if(Pattern.matches(SUPER_SCRIPT, srcString)){	//上付き文字
			return null;
		}else if(Pattern.matches(CENTER, srcString)){	//センター寄せ
			return new String(PrinterCommand.CENTER_ALIGNMENT);
		}else if(Pattern.matches(RIGHT_JUSTIFY, srcString)){	//右寄せ
			return new String(PrinterCommand.RIGHT_ALIGNMENT);
		}else if(Pattern.matches(LEFT_JUSTIFY, srcString)){	//左寄せ
			return new String(PrinterCommand.LEFT_ALIGNMENT);
		}else if(Pattern.matches(STRIKE_THROUGH, srcString)){	//取り消し線
			// The pattern allows digits between the '!' and "stC", but they are ignored; only a
			// '!' at index 2 turns double strike off.
			if (srcString.charAt(2) == '!'){
				return new String(PrinterCommand.TURN_DOUBLE_STRIKE_MODE_OFF);
			}else{
				return new String(PrinterCommand.TURN_DOUBLE_STRIKE_MODE_ON);
			}
		}else if( Pattern.matches(NORMAL, srcString)){	//標準モード
			// NORMAL resets both static size values, so later size commands start again from 1x1,
			// and it sends a fixed run of reset commands.
			characterWidth = 0; 	//初期化
			characterHeight = 0;	//初期化
			// The + 1 is the size value byte that follows SELECT_CHARACTER_SIZE, so the buffer
			// fills exactly and its array has no spare bytes.
			final int outLen = PrinterCommand.TURN_EMPHASIZED_MODE_OFF.length +
					PrinterCommand.TURN_UNDERLINE_MODE_OFF.length +
					PrinterCommand.TURN_REVERSE_PRINT_MODE_OFF.length +
					PrinterCommand.SELECT_CHARACTER_SIZE.length + 1 +
					PrinterCommand.LEFT_ALIGNMENT.length +
					PrinterCommand.TURN_DOUBLE_STRIKE_MODE_OFF.length +
					PrinterCommand.SELECT_CHARACTER_FONT_A.length;
			ByteBuffer bb = ByteBuffer.allocate(outLen);
			bb.put(PrinterCommand.TURN_EMPHASIZED_MODE_OFF);
			bb.put(PrinterCommand.TURN_UNDERLINE_MODE_OFF);
			bb.put(PrinterCommand.TURN_REVERSE_PRINT_MODE_OFF);
			bb.put(PrinterCommand.SELECT_CHARACTER_SIZE);
			bb.put((byte)(characterHeight + characterWidth));
			bb.put(PrinterCommand.LEFT_ALIGNMENT);
			bb.put(PrinterCommand.TURN_DOUBLE_STRIKE_MODE_OFF);
			bb.put(PrinterCommand.SELECT_CHARACTER_FONT_A);
			return new String(bb.array());
		}else if(Pattern.matches(FONT_A, srcString)){	//文字フォントAを選択する
			return new String(PrinterCommand.SELECT_CHARACTER_FONT_A);
		}else if(Pattern.matches(FONT_B, srcString)){	//文字フォントBを選択する
			return new String(PrinterCommand.SELECT_CHARACTER_FONT_B);
		}else if(Pattern.matches(FONT_C, srcString)){	//文字フォントCを選択する
			return new String(PrinterCommand.SELECT_CHARACTER_FONT_C);
		}else{
			return null;
		}
	}

	private static String getPrinterCommandFarsi(String srcString){
		getPrinterCommand(srcString);
		// The forms led by ESC '|' are tried through getPrinterCommand. Only when that gives null
		// are the forms with ESC '|' after the command text tested. Size commands in either method
		// change the same static width and height.
		if(getPrinterCommand(srcString) != null){
			return getPrinterCommand(srcString);
		}else if(Pattern.matches(PAPER_CUT_FARSI, srcString)){	//用紙をカット
			// The trailing cut form always gives a partial cut without reading its digits, and the
			// feed form puts one line feed before the cut.
			return new String(POSCommand.SELECT_CUT_MODE_CUT_PAPER_EXECUTE_PARTIAL_CUT);
		}else if(Pattern.matches(FEED_PAPER_CUT_FARSI, srcString)){	//用紙を送りカット
			return (new String(PrinterCommand.PRINT_LINE_FEED).concat(new String(POSCommand.SELECT_CUT_MODE_CUT_PAPER_EXECUTE_PARTIAL_CUT)));
		}else if(Pattern.matches(FEED_PAPER_CUT_STAMP_FARSI, srcString)){	//用紙を送りカット後、スタンプ押印
			return null;
		}else if(Pattern.matches(FIRE_STAMP_FARSI, srcString)){	//スタンプ押印
			return null;
		}else if(Pattern.matches(PRINT_BITMAP_FARSI, srcString)){	//指定したグラフィックスデータを印刷
			return null;
		}else if(Pattern.matches(PRINT_TOP_LOGO_FARSI, srcString)){	//上ロゴ印刷
			return null;
		}else if(Pattern.matches(PRINT_BOTTOM_LOGO_FARSI, srcString)){	//下ロゴ印刷
			return null;
		}else if(Pattern.matches(FEED_LINES_FARSI, srcString)){	//n行改行
			int arg;
			try{
				// In the trailing form the digits come first. Four chars are cut from the end
				// ("lF", ESC and '|'), so "3lF" followed by ESC '|' gives 3; with no digits,
				// parsing fails and one line feed is sent.
				arg = Integer.parseInt(srcString.substring(0, srcString.length() - 4));
			}catch(NumberFormatException e){
				arg = 1;
			}
			String ret = "";
			for (int i = 0; i < arg; i++){
				ret += new String(PrinterCommand.PRINT_LINE_FEED);
			}
			return ret;
		}else if(Pattern.matches(FEED_UNITS_FARSI, srcString)){	//単位指定で給紙
			return null;
		}else if(Pattern.matches(FEED_REVERSE_FARSI, srcString)){	//逆方向に給紙
			return null;
		}else if(Pattern.matches(PASS_THROUGH_EMBEDDED_DATA_FARSI, srcString)){	//埋め込みデータのパススルー
			return null;
		}else if(Pattern.matches(PRINT_IN_LINE_BARCODE_FARSI, srcString)){	//バーコード印刷
			return null;
		}else if(Pattern.matches(PRINT_IN_LINE_RULED_LINE_FARSI, srcString)){	//罫線印刷
			return null;
		}else if(Pattern.matches(FONT_TYPEFACE_SELECTION_FARSI, srcString)){	//テキストフォント選択
			return null;
		}else if(Pattern.matches(BOLD_FARSI, srcString)){	//強調（エンファシス）
			// Here the '!' of the turn-off form is at index 0, because nothing comes before the
			// command text.
			if (srcString.charAt(0) == '!'){
				return new String(PrinterCommand.TURN_EMPHASIZED_MODE_OFF);
			}else{
				return new String(PrinterCommand.TURN_EMPHASIZED_MODE_ON);
			}
		}else if(Pattern.matches(UNDERLINE_FARSI, srcString)){	//下線
			if (srcString.charAt(0) == '!'){
				return new String(PrinterCommand.TURN_UNDERLINE_MODE_OFF);
			}else{
				return new String(PrinterCommand.TURN_UNDERLINE_MODE_ON_2DOT_THICK);
			}
		}else if(Pattern.matches(ITALIC_FARSI, srcString)){	//イタリック
			return null;
		}else if(Pattern.matches(ALTERNATE_COLOR_FARSI, srcString)){	//Alternate Colors
			return null;
		}else if(Pattern.matches(REVERSE_VIDEO_FARSI, srcString)){	//反転印刷
			if (srcString.charAt(0) == '!'){
				return new String(PrinterCommand.TURN_REVERSE_PRINT_MODE_OFF);
			}else{
				return new String(PrinterCommand.TURN_REVERSE_PRINT_MODE_ON);
			}
		}else if(Pattern.matches(SHADING_FARSI, srcString)){	//Shading
			return null;
		}else if(Pattern.matches(SINGLE_HIGH_WIDE_FARSI, srcString)){	//1高さ1倍幅
			characterWidth = 0; characterHeight = 0;
			return 	new String(PrinterCommand.SELECT_CHARACTER_SIZE) +
					(char)(characterHeight + characterWidth);
		}else if(Pattern.matches(DOUBLE_WIDE_FARSI, srcString)){	//2倍幅
			characterWidth = 16;
			return 	new String(PrinterCommand.SELECT_CHARACTER_SIZE) +
					(char)(characterHeight + characterWidth);
		}else if(Pattern.matches(DOUBLE_HIGH_FARSI, srcString)){	//2高さ
			characterHeight = 1;
			return 	new String(PrinterCommand.SELECT_CHARACTER_SIZE) +
					(char)(characterHeight + characterWidth);
		}else if(Pattern.matches(DOUBLE_HIGH_WIDE_FARSI, srcString)){	//2倍高さ2倍幅
			characterWidth = 16;
			characterHeight = 1;
			return 	new String(PrinterCommand.SELECT_CHARACTER_SIZE) +
					(char)(characterHeight + characterWidth);
		}else if(Pattern.matches(SCALE_HORIZONTALLY_FARSI, srcString)){	//水平方向拡大率(n*H)
			// The digit is at index 0; the widths, and the heights below, follow the same steps as
			// in getPrinterCommand.
			switch(srcString.charAt(0)){
				case '2':{
					characterWidth = 16;
					break;
				}
				case '3':{
					characterWidth = 32;
					break;
				}
				case '4':{
					characterWidth = 48;
					break;
				}
				case '5':{
					characterWidth = 64;
					break;
				}
				case '6':{
					characterWidth = 80;
					break;
				}
				case '7':{
					characterWidth = 96;
					break;
				}
				case '8':{
					characterWidth = 112;
					break;
				}
				default:{
					characterWidth = 0;
				}
			}
			return 	new String(PrinterCommand.SELECT_CHARACTER_SIZE) +
					(char)(characterHeight + characterWidth);
		}else if(Pattern.matches(SCALE_VERTICALLY_FARSI, srcString)){	//垂直方向拡大率(n*V)
			switch(srcString.charAt(0)){
				case '2':{
					characterHeight = 1;
					break;
				}
				case '3':{
					characterHeight = 2;
					break;
				}
				case '4':{
					characterHeight = 3;
					break;
				}
				case '5':{
					characterHeight = 4;
					break;
				}
				case '6':{
					characterHeight = 5;
					break;
				}
				case '7':{
					characterHeight = 6;
					break;
				}
				case '8':{
					characterHeight = 7;
					break;
				}
				default:{
					characterHeight = 0;
				}
			}
			return 	new String(PrinterCommand.SELECT_CHARACTER_SIZE) +
					(char)(characterHeight + characterWidth);
		}else if(Pattern.matches(RGB_COLOR_FARSI, srcString)){	//RGBカラー
			return null;
		}else if(Pattern.matches(SUB_SCRIPT_FARSI, srcString)){	//下付き文字
			return null;
		}else if(Pattern.matches(SUPER_SCRIPT_FARSI, srcString)){	//上付き文字
			return null;
		}else if(Pattern.matches(CENTER_FARSI, srcString)){	//センター寄せ
			return new String(PrinterCommand.CENTER_ALIGNMENT);
		}else if(Pattern.matches(RIGHT_JUSTIFY_FARSI, srcString)){	//右寄せ
			return new String(PrinterCommand.RIGHT_ALIGNMENT);
		}else if(Pattern.matches(LEFT_JUSTIFY_FARSI, srcString)){	//左寄せ
			return new String(PrinterCommand.LEFT_ALIGNMENT);
		}else if(Pattern.matches(STRIKE_THROUGH_FARSI, srcString)){	//取り消し線
			if (srcString.charAt(0) == '!'){
				return new String(PrinterCommand.TURN_DOUBLE_STRIKE_MODE_OFF);
			}else{
				return new String(PrinterCommand.TURN_DOUBLE_STRIKE_MODE_ON);
			}
		}else if( Pattern.matches(NORMAL_FARSI, srcString)){	//標準モード
			// This is the same reset and the same command run as the NORMAL form led by ESC '|'.
			characterWidth = 0; 	//初期化
			characterHeight = 0;	//初期化
			final int outLen = PrinterCommand.TURN_EMPHASIZED_MODE_OFF.length +
					PrinterCommand.TURN_UNDERLINE_MODE_OFF.length +
					PrinterCommand.TURN_REVERSE_PRINT_MODE_OFF.length +
					PrinterCommand.SELECT_CHARACTER_SIZE.length + 1 +
					PrinterCommand.LEFT_ALIGNMENT.length +
					PrinterCommand.TURN_DOUBLE_STRIKE_MODE_OFF.length +
					PrinterCommand.SELECT_CHARACTER_FONT_A.length;
			ByteBuffer bb = ByteBuffer.allocate(outLen);
			bb.put(PrinterCommand.TURN_EMPHASIZED_MODE_OFF);
			bb.put(PrinterCommand.TURN_UNDERLINE_MODE_OFF);
			bb.put(PrinterCommand.TURN_REVERSE_PRINT_MODE_OFF);
			bb.put(PrinterCommand.SELECT_CHARACTER_SIZE);
			bb.put((byte)(characterHeight + characterWidth));
			bb.put(PrinterCommand.LEFT_ALIGNMENT);
			bb.put(PrinterCommand.TURN_DOUBLE_STRIKE_MODE_OFF);
			bb.put(PrinterCommand.SELECT_CHARACTER_FONT_A);
			return new String(bb.array());
		}else if(Pattern.matches(FONT_A_FARSI, srcString)){	//文字フォントAを選択する
			return new String(PrinterCommand.SELECT_CHARACTER_FONT_A);
		}else if(Pattern.matches(FONT_B_FARSI, srcString)){	//文字フォントBを選択する
			return new String(PrinterCommand.SELECT_CHARACTER_FONT_B);
		}else if(Pattern.matches(FONT_C_FARSI, srcString)){	//文字フォントCを選択する
			return new String(PrinterCommand.SELECT_CHARACTER_FONT_C);
		}else{
			return null;
		}

	}
	private static String getPrinterCommandArabic(String srcString){
		getPrinterCommand(srcString);
		if(getPrinterCommand(srcString) != null){
			return getPrinterCommand(srcString);
		}else if(Pattern.matches(PAPER_CUT_ARABIC, srcString)){	//用紙をカット
			return new String(POSCommand.SELECT_CUT_MODE_CUT_PAPER_EXECUTE_PARTIAL_CUT);
		}else if(Pattern.matches(FEED_PAPER_CUT_ARABIC, srcString)){	//用紙を送りカット
			return (new String(PrinterCommand.PRINT_LINE_FEED).concat(new String(POSCommand.SELECT_CUT_MODE_CUT_PAPER_EXECUTE_PARTIAL_CUT)));
		}else if(Pattern.matches(FEED_PAPER_CUT_STAMP_ARABIC, srcString)){	//用紙を送りカット後、スタンプ押印
			return null;
		}else if(Pattern.matches(FIRE_STAMP_ARABIC, srcString)){	//スタンプ押印
			return null;
		}else if(Pattern.matches(PRINT_BITMAP_ARABIC, srcString)){	//指定したグラフィックスデータを印刷
			return null;
		}else if(Pattern.matches(PRINT_TOP_LOGO_ARABIC, srcString)){	//上ロゴ印刷
			return null;
		}else if(Pattern.matches(PRINT_BOTTOM_LOGO_ARABIC, srcString)){	//下ロゴ印刷
			return null;
		}else if(Pattern.matches(FEED_LINES_ARABIC, srcString)){	//n行改行
			int arg;
			try{
				arg = Integer.parseInt(srcString.substring(2, 2));
			}catch(NumberFormatException e){
				arg = 1;
			}
			String ret = "";
			for (int i = 0; i < arg; i++){
				ret += new String(PrinterCommand.PRINT_LINE_FEED);
			}
			return ret;
		}else if(Pattern.matches(FEED_UNITS_ARABIC, srcString)){	//単位指定で給紙
			return null;
		}else if(Pattern.matches(FEED_REVERSE_ARABIC, srcString)){	//逆方向に給紙
			return null;
		}else if(Pattern.matches(PASS_THROUGH_EMBEDDED_DATA_ARABIC, srcString)){	//埋め込みデータのパススルー
			return null;
		}else if(Pattern.matches(PRINT_IN_LINE_BARCODE_ARABIC, srcString)){	//バーコード印刷
			return null;
		}else if(Pattern.matches(PRINT_IN_LINE_RULED_LINE_ARABIC, srcString)){	//罫線印刷
			return null;
		}else if(Pattern.matches(FONT_TYPEFACE_SELECTION_ARABIC, srcString)){	//テキストフォント選択
			return null;
		}else if(Pattern.matches(BOLD_ARABIC, srcString)){	//強調（エンファシス）
			if (srcString.charAt(2) == '!'){
				return new String(PrinterCommand.TURN_EMPHASIZED_MODE_OFF);
			}else{
				return new String(PrinterCommand.TURN_EMPHASIZED_MODE_ON);
			}
		}else if(Pattern.matches(UNDERLINE_ARABIC, srcString)){	//下線
			if (srcString.charAt(2) == '!'){
				return new String(PrinterCommand.TURN_UNDERLINE_MODE_OFF);
			}else{
				return new String(PrinterCommand.TURN_UNDERLINE_MODE_ON_2DOT_THICK);
			}
		}else if(Pattern.matches(ITALIC_ARABIC, srcString)){	//イタリック
			return null;
		}else if(Pattern.matches(ALTERNATE_COLOR_ARABIC, srcString)){	//Alternate Colors
			return null;
		}else if(Pattern.matches(REVERSE_VIDEO_ARABIC, srcString)){	//反転印刷
			if (srcString.charAt(2) == '!'){
				return new String(PrinterCommand.TURN_REVERSE_PRINT_MODE_OFF);
			}else{
				return new String(PrinterCommand.TURN_REVERSE_PRINT_MODE_ON);
			}
		}else if(Pattern.matches(SHADING_ARABIC, srcString)){	//Shading
			return null;
		}else if(Pattern.matches(SINGLE_HIGH_WIDE_ARABIC, srcString)){	//1高さ1倍幅
			characterWidth = 0; characterHeight = 0;
			return 	new String(PrinterCommand.SELECT_CHARACTER_SIZE) +
					(char)(characterHeight + characterWidth);
		}else if(Pattern.matches(DOUBLE_WIDE_ARABIC, srcString)){	//2倍幅
			characterWidth = 16;
			return 	new String(PrinterCommand.SELECT_CHARACTER_SIZE) +
					(char)(characterHeight + characterWidth);
		}else if(Pattern.matches(DOUBLE_HIGH_ARABIC, srcString)){	//2高さ
			characterHeight = 1;
			return 	new String(PrinterCommand.SELECT_CHARACTER_SIZE) +
					(char)(characterHeight + characterWidth);
		}else if(Pattern.matches(DOUBLE_HIGH_WIDE_ARABIC, srcString)){	//2倍高さ2倍幅
			characterWidth = 16;
			characterHeight = 1;
			return 	new String(PrinterCommand.SELECT_CHARACTER_SIZE) +
					(char)(characterHeight + characterWidth);
		}else if(Pattern.matches(SCALE_HORIZONTALLY_ARABIC, srcString)){	//水平方向拡大率(n*H)
			switch(srcString.charAt(2)){
				case '2':{
					characterWidth = 16;
					break;
				}
				case '3':{
					characterWidth = 32;
					break;
				}
				case '4':{
					characterWidth = 48;
					break;
				}
				case '5':{
					characterWidth = 64;
					break;
				}
				case '6':{
					characterWidth = 80;
					break;
				}
				case '7':{
					characterWidth = 96;
					break;
				}
				case '8':{
					characterWidth = 112;
					break;
				}
				default:{
					characterWidth = 0;
				}
			}
			return 	new String(PrinterCommand.SELECT_CHARACTER_SIZE) +
					(char)(characterHeight + characterWidth);
		}else if(Pattern.matches(SCALE_VERTICALLY_ARABIC, srcString)){	//垂直方向拡大率(n*V)
			switch(srcString.charAt(2)){
				case '2':{
					characterHeight = 1;
					break;
				}
				case '3':{
					characterHeight = 2;
					break;
				}
				case '4':{
					characterHeight = 3;
					break;
				}
				case '5':{
					characterHeight = 4;
					break;
				}
				case '6':{
					characterHeight = 5;
					break;
				}
				case '7':{
					characterHeight = 6;
					break;
				}
				case '8':{
					characterHeight = 7;
					break;
				}
				default:{
					characterHeight = 0;
				}
			}
			return 	new String(PrinterCommand.SELECT_CHARACTER_SIZE) +
					(char)(characterHeight + characterWidth);
		}else if(Pattern.matches(RGB_COLOR_ARABIC, srcString)){	//RGBカラー
			return null;
		}else if(Pattern.matches(SUB_SCRIPT_ARABIC, srcString)){	//下付き文字
			return null;
		}else if(Pattern.matches(SUPER_SCRIPT_ARABIC, srcString)){	//上付き文字
			return null;
		}else if(Pattern.matches(CENTER_ARABIC, srcString)){	//センター寄せ
			return new String(PrinterCommand.CENTER_ALIGNMENT);
		}else if(Pattern.matches(RIGHT_JUSTIFY_ARABIC, srcString)){	//右寄せ
			return new String(PrinterCommand.RIGHT_ALIGNMENT);
		}else if(Pattern.matches(LEFT_JUSTIFY_ARABIC, srcString)){	//左寄せ
			return new String(PrinterCommand.LEFT_ALIGNMENT);
		}else if(Pattern.matches(STRIKE_THROUGH_ARABIC, srcString)){	//取り消し線
			if (srcString.charAt(2) == '!'){
				return new String(PrinterCommand.TURN_DOUBLE_STRIKE_MODE_OFF);
			}else{
				return new String(PrinterCommand.TURN_DOUBLE_STRIKE_MODE_ON);
			}
		}else if( Pattern.matches(NORMAL_ARABIC, srcString)){	//標準モード
			characterWidth = 0; 	//初期化
			characterHeight = 0;	//初期化
			final int outLen = PrinterCommand.TURN_EMPHASIZED_MODE_OFF.length +
					PrinterCommand.TURN_UNDERLINE_MODE_OFF.length +
					PrinterCommand.TURN_REVERSE_PRINT_MODE_OFF.length +
					PrinterCommand.SELECT_CHARACTER_SIZE.length + 1 +
					PrinterCommand.LEFT_ALIGNMENT.length +
					PrinterCommand.TURN_DOUBLE_STRIKE_MODE_OFF.length +
					PrinterCommand.SELECT_CHARACTER_FONT_A.length;
			ByteBuffer bb = ByteBuffer.allocate(outLen);
			bb.put(PrinterCommand.TURN_EMPHASIZED_MODE_OFF);
			bb.put(PrinterCommand.TURN_UNDERLINE_MODE_OFF);
			bb.put(PrinterCommand.TURN_REVERSE_PRINT_MODE_OFF);
			bb.put(PrinterCommand.SELECT_CHARACTER_SIZE);
			bb.put((byte)(characterHeight + characterWidth));
			bb.put(PrinterCommand.LEFT_ALIGNMENT);
			bb.put(PrinterCommand.TURN_DOUBLE_STRIKE_MODE_OFF);
			bb.put(PrinterCommand.SELECT_CHARACTER_FONT_A);
			return new String(bb.array());			
		}else if(Pattern.matches(FONT_A_ARABIC, srcString)){	//文字フォントAを選択する
			return new String(PrinterCommand.SELECT_CHARACTER_FONT_A);
		}else if(Pattern.matches(FONT_B_ARABIC, srcString)){	//文字フォントBを選択する
			return new String(PrinterCommand.SELECT_CHARACTER_FONT_B);
		}else if(Pattern.matches(FONT_C_ARABIC, srcString)){	//文字フォントCを選択する
			return new String(PrinterCommand.SELECT_CHARACTER_FONT_C);
		}else{
			return null;
		}
	}

	///////////////////////////////////////////////////////////////////////////////

	public static byte[] getPtrData(){
		// strPtrData is only stored and returned by these accessors; build takes its prefix
		// through its ptrData parameter.
		return strPtrData;
	}
	
	public static void setPtrData(byte[] bData){
		strPtrData = bData;
	}
	
	public static int getOptReorderForFarsi(){
		return optReorderForFarsi;
	}
	
	/**
	 * The new value applies from the next build call that takes the Farsi path.
	 */
	public static void setOptReorderForFarsi(int val){
		optReorderForFarsi = val;
	}

	///////////////////////////////////////////////////////////////////////////////
	
	///< tag
	private static final String TAG = "EscapeSequenceBuilder";

	/**
	 * Combined with ZERO_OR_ONE, this makes '!' optional; it is the turn-off mark that is read at
	 * charAt(2), or at charAt(0) in the trailing forms.
	 */
	private static final String DISABLED = "!";

	/**
	 * The backslash makes '|' a literal in a regex, so these constants are regex source and not
	 * the raw bytes of a sequence.
	 */
	private static final String VERTICAL_BAR = "\\|";

	/**
	 * Matches the ESC byte followed by '|', written ESC| in the examples. As plain text the
	 * constant contains a backslash, so it is used only inside patterns.
	 */
	private static final String ESC = new String(new byte[] {(byte) 0x1b}) + VERTICAL_BAR;

	/**
	 * Matches '|' followed by ESC, the opener in the reversed order.
	 */
	private static final String ESC_ARABIC = VERTICAL_BAR + new String(new byte[] {(byte) 0x1b});

	/**
	 * Each quantifier applies to the element just before it: "[0-9]*" allows no digits at all,
	 * "[0-9]+" needs at least one, and "!?" makes '!' optional.
	 */
	private static final String ZERO_OR_MORE = "*";

	private static final String ZERO_OR_ONE = "?";

	private static final String ONE_OR_MORE = "+";

	private static final String ANY_DIGIT_CHARACTER = "[0-9]";

	/**
	 * ESC '|', any number of digits and then 'P', so both ESC|P and ESC|100P match;
	 * getPrinterCommand reads the digits from index 2 up to the final letter.
	 */
	private static final String PAPER_CUT = ESC + ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "P";

	private static final String PAPER_CUT_ARABIC = ESC_ARABIC + ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "P";

	/**
	 * The _EXCEPTION forms have no opener and are combined into PATTERN_FOR_ARABIC_EXCEPTION.
	 */
	private static final String PAPER_CUT_ARABIC_EXCEPTION = ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "P";

	private static final String FEED_PAPER_CUT = ESC + ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "fP";

	private static final String FEED_PAPER_CUT_ARABIC = ESC_ARABIC + ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "fP";

	private static final String FEED_PAPER_CUT_ARABIC_EXCEPTION = ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "fP";

	private static final String FEED_PAPER_CUT_STAMP = ESC + ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "sP";

	private static final String FEED_PAPER_CUT_STAMP_ARABIC = ESC_ARABIC + ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "sP";

	private static final String FEED_PAPER_CUT_STAMP_ARABIC_EXCEPTION = ESC_ARABIC + ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "sP";

	private static final String FIRE_STAMP = ESC + "sL";

	private static final String FIRE_STAMP_ARABIC = ESC_ARABIC + "sL";

	private static final String FIRE_STAMP_ARABIC_EXCEPTION = "sL";

	private static final String PRINT_BITMAP = ESC  + ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "B";

	private static final String PRINT_BITMAP_ARABIC = ESC_ARABIC  + ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "B";

	private static final String PRINT_BITMAP_ARABIC_EXCEPTION = ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "B";

	private static final String PRINT_TOP_LOGO = ESC + "tL";

	private static final String PRINT_TOP_LOGO_ARABIC = ESC_ARABIC + "tL";

	private static final String PRINT_TOP_LOGO_ARABIC_EXCEPTION = "tL";

	private static final String PRINT_BOTTOM_LOGO = ESC + "bL";

	private static final String PRINT_BOTTOM_LOGO_ARABIC = ESC_ARABIC + "bL";

	private static final String PRINT_BOTTOM_LOGO_ARABIC_EXCEPTION = "bL";

	private static final String FEED_LINES = ESC  + ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "lF";

	private static final String FEED_LINES_ARABIC = ESC_ARABIC  + ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "lF";

	private static final String FEED_LINES_ARABIC_EXCEPTION  =  ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "lF";

	private static final String FEED_UNITS = ESC  + ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "uF";

	private static final String FEED_UNITS_ARABIC = ESC_ARABIC  + ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "uF";

	private static final String FEED_UNITS_ARABIC_EXCEPTION = ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "uF";

	private static final String FEED_REVERSE = ESC  + ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "rF";

	private static final String FEED_REVERSE_ARABIC = ESC_ARABIC  + ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "rF";

	private static final String FEED_REVERSE_ARABIC_EXCEPTION = ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "rF";

	/**
	 * ONE_OR_MORE requires at least one digit, so ESC|E alone does not match.
	 */
	private static final String PASS_THROUGH_EMBEDDED_DATA = ESC  + ANY_DIGIT_CHARACTER + ONE_OR_MORE + "E";

	private static final String PASS_THROUGH_EMBEDDED_DATA_ARABIC = ESC_ARABIC  + ANY_DIGIT_CHARACTER + ONE_OR_MORE + "E";

	private static final String PASS_THROUGH_EMBEDDED_DATA_ARABIC_EXCEPTION =  ANY_DIGIT_CHARACTER + ONE_OR_MORE + "E";

	private static final String PRINT_IN_LINE_BARCODE = ESC  + ANY_DIGIT_CHARACTER + ONE_OR_MORE + "R";

	private static final String PRINT_IN_LINE_BARCODE_ARABIC = ESC_ARABIC  + ANY_DIGIT_CHARACTER + ONE_OR_MORE + "R";

	private static final String PRINT_IN_LINE_BARCODE_ARABIC_EXCEPTION = ANY_DIGIT_CHARACTER + ONE_OR_MORE + "R";

	/**
	 * The escaped '*' matches a literal asterisk before the digits.
	 */
	private static final String PRINT_IN_LINE_RULED_LINE = ESC  + "\\*" + ANY_DIGIT_CHARACTER + ONE_OR_MORE + "dL";

	private static final String PRINT_IN_LINE_RULED_LINE_ARABIC = ESC_ARABIC  + "\\*" + ANY_DIGIT_CHARACTER + ONE_OR_MORE + "dL";

	private static final String PRINT_IN_LINE_RULED_LINE_ARABIC_EXCEPTION = "\\*" + ANY_DIGIT_CHARACTER + ONE_OR_MORE + "dL";

	private static final String FONT_TYPEFACE_SELECTION = ESC + ANY_DIGIT_CHARACTER + ONE_OR_MORE + "fT";

	private static final String FONT_TYPEFACE_SELECTION_ARABIC = ESC_ARABIC + ANY_DIGIT_CHARACTER + ONE_OR_MORE + "fT";

	private static final String FONT_TYPEFACE_SELECTION_ARABIC_EXCEPTION = ANY_DIGIT_CHARACTER + ONE_OR_MORE + "fT";

	private static final String BOLD = ESC + DISABLED + ZERO_OR_ONE + "bC";

	private static final String BOLD_ARABIC = ESC_ARABIC + DISABLED + ZERO_OR_ONE + "bC";

	private static final String BOLD_ARABIC_EXCEPTION = DISABLED + ZERO_OR_ONE + "bC";

	/**
	 * An optional '!', at most one digit and then "uC": ESC|!2uC matches, but ESC|12uC does not.
	 */
	private static final String UNDERLINE = ESC + DISABLED + ZERO_OR_ONE + ANY_DIGIT_CHARACTER + ZERO_OR_ONE + "uC";

	private static final String UNDERLINE_ARABIC = ESC_ARABIC + DISABLED + ZERO_OR_ONE + ANY_DIGIT_CHARACTER + ZERO_OR_ONE + "uC";

	private static final String UNDERLINE_ARABIC_EXCEPTION = DISABLED + ZERO_OR_ONE + ANY_DIGIT_CHARACTER + ZERO_OR_ONE + "uC";

	private static final String ITALIC = ESC + DISABLED + ZERO_OR_ONE + "iC";

	private static final String ITALIC_ARABIC = ESC_ARABIC + DISABLED + ZERO_OR_ONE + "iC";

	private static final String ITALIC_ARABIC_EXCEPTION = DISABLED + ZERO_OR_ONE + "iC";

	private static final String ALTERNATE_COLOR = ESC + ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "rC";

	private static final String ALTERNATE_COLOR_ARABIC = ESC_ARABIC + ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "rC";

	private static final String ALTERNATE_COLOR_ARABIC_EXCEPTION = ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "rC";

	private static final String REVERSE_VIDEO = ESC + DISABLED + ZERO_OR_ONE + "rvC";

	private static final String REVERSE_VIDEO_ARABIC = ESC_ARABIC + DISABLED + ZERO_OR_ONE + "rvC";

	private static final String REVERSE_VIDEO_ARABIC_EXCEPTION =  DISABLED + ZERO_OR_ONE + "rvC";

	private static final String SHADING = ESC + ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "sC";

	private static final String SHADING_ARABIC = ESC_ARABIC + ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "sC";

	private static final String SHADING_ARABIC_EXCEPTION =  ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "sC";

	private static final String SINGLE_HIGH_WIDE = ESC + "1C";

	private static final String SINGLE_HIGH_WIDE_ARABIC = ESC_ARABIC + "1C";

	private static final String SINGLE_HIGH_WIDE_ARABIC_EXCEPTION =  "1C";

	private static final String DOUBLE_WIDE = ESC + "2C";

	private static final String DOUBLE_WIDE_ARABIC = ESC_ARABIC + "2C";

	private static final String DOUBLE_WIDE_ARABIC_EXCEPTION =  "2C";

	private static final String DOUBLE_HIGH = ESC + "3C";

	private static final String DOUBLE_HIGH_ARABIC = ESC_ARABIC + "3C";

	private static final String DOUBLE_HIGH_ARABIC_EXCEPTION =  "3C";

	private static final String DOUBLE_HIGH_WIDE = ESC + "4C";

	private static final String DOUBLE_HIGH_WIDE_ARABIC = ESC_ARABIC + "4C";

	private static final String DOUBLE_HIGH_WIDE_ARABIC_EXCEPTION =  "4C";

	/**
	 * Exactly one digit is allowed, so ESC|10hC does not match; this keeps charAt(2) the whole
	 * value.
	 */
	private static final String SCALE_HORIZONTALLY = ESC + ANY_DIGIT_CHARACTER + "hC";

	private static final String SCALE_HORIZONTALLY_ARABIC = ESC_ARABIC + ANY_DIGIT_CHARACTER + "hC";

	private static final String SCALE_HORIZONTALLY_ARABIC_EXCEPTION =  ANY_DIGIT_CHARACTER + "hC";

	private static final String SCALE_VERTICALLY = ESC + ANY_DIGIT_CHARACTER + "vC";

	private static final String SCALE_VERTICALLY_ARABIC = ESC_ARABIC + ANY_DIGIT_CHARACTER + "vC";

	private static final String SCALE_VERTICALLY_ARABIC_EXCEPTION =  ANY_DIGIT_CHARACTER + "vC";

	private static final String RGB_COLOR = ESC + ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "fC";

	private static final String RGB_COLOR_ARABIC = ESC_ARABIC + ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "fC";

	private static final String RGB_COLOR_ARABIC_EXCEPTION =  ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "fC";

	private static final String SUB_SCRIPT = ESC + DISABLED + ZERO_OR_ONE + "tbC";

	private static final String SUB_SCRIPT_ARABIC = ESC_ARABIC + DISABLED + ZERO_OR_ONE + "tbC";

	private static final String SUB_SCRIPT_ARABIC_EXCEPTION =  DISABLED + ZERO_OR_ONE + "tbC";

	private static final String SUPER_SCRIPT = ESC + DISABLED + ZERO_OR_ONE + "tpC";

	private static final String SUPER_SCRIPT_ARABIC = ESC_ARABIC + DISABLED + ZERO_OR_ONE + "tpC";

	private static final String SUPER_SCRIPT_ARABIC_EXCEPTION =  DISABLED + ZERO_OR_ONE + "tpC";

	private static final String CENTER = ESC + "cA";

	private static final String CENTER_ARABIC = ESC_ARABIC + "cA";

	private static final String CENTER_ARABIC_EXCEPTION =  "cA";

	private static final String RIGHT_JUSTIFY = ESC + "rA";

	private static final String RIGHT_JUSTIFY_ARABIC = ESC_ARABIC + "rA";

	private static final String RIGHT_JUSTIFY_ARABIC_EXCEPTION =  "rA";

	private static final String LEFT_JUSTIFY = ESC + "lA";

	private static final String LEFT_JUSTIFY_ARABIC = ESC_ARABIC + "lA";

	private static final String LEFT_JUSTIFY_ARABIC_EXCEPTION =  "lA";

	/**
	 * An optional '!' and any number of digits may come before "stC".
	 */
	private static final String STRIKE_THROUGH = ESC + DISABLED + ZERO_OR_ONE + ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "stC";

	private static final String STRIKE_THROUGH_ARABIC = ESC_ARABIC + DISABLED + ZERO_OR_ONE + ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "stC";

	private static final String STRIKE_THROUGH_ARABIC_EXCEPTION =  DISABLED + ZERO_OR_ONE + ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "stC";

	private static final String FONT_A = ESC + "aM";

	private static final String FONT_A_ARABIC = ESC_ARABIC + "aM";

	private static final String FONT_A_ARABIC_EXCEPTION =  "aM";

	private static final String FONT_B = ESC + "bM";

	private static final String FONT_B_ARABIC = ESC_ARABIC + "bM";

	private static final String FONT_B_ARABIC_EXCEPTION =  "bM";

	private static final String FONT_C = ESC + "cM";

	private static final String FONT_C_ARABIC = ESC_ARABIC + "cM";

	private static final String FONT_C_ARABIC_EXCEPTION =  "cM";

	private static final String NORMAL = ESC + "N";

	private static final String NORMAL_ARABIC = ESC_ARABIC + "N";

	private static final String NORMAL_ARABIC_EXCEPTION =  "N";

	/**
	 * Each command is one group, and the groups are joined by '|' alternation. At each position
	 * find() tries the alternatives in this order, and getPrinterCommand then repeats the tests
	 * one by one on the matched text.
	 */
	private static final String PATTERN =
			"(" + PAPER_CUT + ")" +
			"|(" + FEED_PAPER_CUT + ")" +			
			"|(" + FEED_PAPER_CUT_STAMP + ")" +			
			"|(" + FIRE_STAMP + ")" +			
			"|(" + PRINT_BITMAP + ")" +
			"|(" + PRINT_TOP_LOGO + ")" +
			"|(" + PRINT_BOTTOM_LOGO + ")" +
			"|(" + FEED_LINES + ")" +
			"|(" + FEED_UNITS + ")" +
			"|(" + FEED_REVERSE + ")" +
			"|(" + PASS_THROUGH_EMBEDDED_DATA + ")" +
			"|(" + PRINT_IN_LINE_BARCODE + ")" +
			"|(" + PRINT_IN_LINE_RULED_LINE + ")" +
			"|(" + FONT_TYPEFACE_SELECTION + ")" +
			"|(" + BOLD + ")" +
			"|(" + UNDERLINE + ")" +
			"|(" + ITALIC + ")" +
			"|(" + ALTERNATE_COLOR + ")" +
			"|(" + REVERSE_VIDEO + ")" +
			"|(" + SHADING + ")" +
			"|(" + SINGLE_HIGH_WIDE + ")" +
			"|(" + DOUBLE_WIDE + ")" +
			"|(" + DOUBLE_HIGH + ")" +
			"|(" + DOUBLE_HIGH_WIDE + ")" +
			"|(" + SCALE_HORIZONTALLY + ")" +
			"|(" + SCALE_VERTICALLY + ")" +
			"|(" + RGB_COLOR + ")" +
			"|(" + SUB_SCRIPT + ")" +
			"|(" + SUPER_SCRIPT + ")" +
			"|(" + CENTER + ")" +
			"|(" + RIGHT_JUSTIFY + ")" +
			"|(" + LEFT_JUSTIFY + ")" +
			"|(" + STRIKE_THROUGH + ")" +
			"|(" + FONT_A + ")" +
			"|(" + FONT_B + ")" +
			"|(" + FONT_C + ")" +
			"|(" + NORMAL + ")";

	/**
	 * An alternation of the opener-less forms, in which each alternative matches bare command text
	 * such as "bC".
	 */
	private static final String PATTERN_FOR_ARABIC_EXCEPTION =
			"(" + PAPER_CUT_ARABIC_EXCEPTION + ")" +
			"|(" + FEED_PAPER_CUT_ARABIC_EXCEPTION + ")" +
			"|(" + FEED_PAPER_CUT_STAMP_ARABIC_EXCEPTION + ")" +
			"|(" + FIRE_STAMP_ARABIC_EXCEPTION + ")" +
			"|(" + PRINT_BITMAP_ARABIC_EXCEPTION + ")" +
			"|(" + PRINT_TOP_LOGO_ARABIC_EXCEPTION + ")" +
			"|(" + PRINT_BOTTOM_LOGO_ARABIC_EXCEPTION + ")" +
			"|(" + FEED_LINES_ARABIC_EXCEPTION + ")" +
			"|(" + FEED_UNITS_ARABIC_EXCEPTION + ")" +
			"|(" + FEED_REVERSE_ARABIC_EXCEPTION + ")" +
			"|(" + PASS_THROUGH_EMBEDDED_DATA_ARABIC_EXCEPTION + ")" +
			"|(" + PRINT_IN_LINE_BARCODE_ARABIC_EXCEPTION + ")" +
			"|(" + PRINT_IN_LINE_RULED_LINE_ARABIC_EXCEPTION + ")" +
			"|(" + FONT_TYPEFACE_SELECTION_ARABIC_EXCEPTION + ")" +
			"|(" + BOLD_ARABIC_EXCEPTION + ")" +
			"|(" + UNDERLINE_ARABIC_EXCEPTION + ")" +
			"|(" + ITALIC_ARABIC_EXCEPTION + ")" +
			"|(" + ALTERNATE_COLOR_ARABIC_EXCEPTION + ")" +
			"|(" + REVERSE_VIDEO_ARABIC_EXCEPTION + ")" +
			"|(" + SHADING_ARABIC_EXCEPTION + ")" +
			"|(" + SINGLE_HIGH_WIDE_ARABIC_EXCEPTION + ")" +
			"|(" + DOUBLE_WIDE_ARABIC_EXCEPTION + ")" +
			"|(" + DOUBLE_HIGH_ARABIC_EXCEPTION + ")" +
			"|(" + DOUBLE_HIGH_WIDE_ARABIC_EXCEPTION + ")" +
			"|(" + SCALE_HORIZONTALLY_ARABIC_EXCEPTION + ")" +
			"|(" + SCALE_VERTICALLY_ARABIC_EXCEPTION + ")" +
			"|(" + RGB_COLOR_ARABIC_EXCEPTION + ")" +
			"|(" + SUB_SCRIPT_ARABIC_EXCEPTION + ")" +
			"|(" + SUPER_SCRIPT_ARABIC_EXCEPTION + ")" +
			"|(" + CENTER_ARABIC_EXCEPTION + ")" +
			"|(" + RIGHT_JUSTIFY_ARABIC_EXCEPTION + ")" +
			"|(" + LEFT_JUSTIFY_ARABIC_EXCEPTION + ")" +
			"|(" + STRIKE_THROUGH_ARABIC_EXCEPTION + ")" +
			"|(" + FONT_A_ARABIC_EXCEPTION + ")" +
			"|(" + FONT_B_ARABIC_EXCEPTION + ")" +
			"|(" + FONT_C_ARABIC_EXCEPTION + ")" +
			"|(" + NORMAL_ARABIC_EXCEPTION + ")";
		

	/**
	 * Begins with '|', which in a regex adds an empty alternative, so it works only as an
	 * extension appended to another alternation, the way build appends PATTERN_FARSI to PATTERN.
	 */
	private static final String PATTERN_ARABIC =
			"|(" + PAPER_CUT_ARABIC + ")" +
			"|(" + FEED_PAPER_CUT_ARABIC + ")" +
			"|(" + FEED_PAPER_CUT_STAMP_ARABIC + ")" +
			"|(" + FIRE_STAMP_ARABIC + ")" +
			"|(" + PRINT_BITMAP_ARABIC + ")" +
			"|(" + PRINT_TOP_LOGO_ARABIC + ")" +
			"|(" + PRINT_BOTTOM_LOGO_ARABIC + ")" +
			"|(" + FEED_LINES_ARABIC + ")" +
			"|(" + FEED_UNITS_ARABIC + ")" +
			"|(" + FEED_REVERSE_ARABIC + ")" +
			"|(" + PASS_THROUGH_EMBEDDED_DATA_ARABIC + ")" +
			"|(" + PRINT_IN_LINE_BARCODE_ARABIC + ")" +
			"|(" + PRINT_IN_LINE_RULED_LINE_ARABIC + ")" +
			"|(" + FONT_TYPEFACE_SELECTION_ARABIC + ")" +
			"|(" + BOLD_ARABIC + ")" +
			"|(" + UNDERLINE_ARABIC + ")" +
			"|(" + ITALIC_ARABIC + ")" +
			"|(" + ALTERNATE_COLOR_ARABIC + ")" +
			"|(" + REVERSE_VIDEO_ARABIC + ")" +
			"|(" + SHADING_ARABIC + ")" +
			"|(" + SINGLE_HIGH_WIDE_ARABIC + ")" +
			"|(" + DOUBLE_WIDE_ARABIC + ")" +
			"|(" + DOUBLE_HIGH_ARABIC + ")" +
			"|(" + DOUBLE_HIGH_WIDE_ARABIC + ")" +
			"|(" + SCALE_HORIZONTALLY_ARABIC + ")" +
			"|(" + SCALE_VERTICALLY_ARABIC + ")" +
			"|(" + RGB_COLOR_ARABIC + ")" +
			"|(" + SUB_SCRIPT_ARABIC + ")" +
			"|(" + SUPER_SCRIPT_ARABIC + ")" +
			"|(" + CENTER_ARABIC + ")" +
			"|(" + RIGHT_JUSTIFY_ARABIC + ")" +
			"|(" + LEFT_JUSTIFY_ARABIC + ")" +
			"|(" + STRIKE_THROUGH_ARABIC + ")" +
			"|(" + FONT_A_ARABIC + ")" +
			"|(" + FONT_B_ARABIC + ")" +
			"|(" + FONT_C_ARABIC + ")" +
			"|(" + NORMAL_ARABIC + ")";
	
	//ペルシャ語追加パターン
	private static final String PAPER_CUT_FARSI = ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "P" + ESC;

	/**
	 * The Farsi forms put the command text first and ESC '|' last, as in "100fP" followed by ESC
	 * '|'.
	 */
	private static final String FEED_PAPER_CUT_FARSI = ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "fP" + ESC;

	private static final String FEED_PAPER_CUT_STAMP_FARSI = ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "sP" + ESC;

	private static final String FIRE_STAMP_FARSI = "sL" + ESC;

	private static final String PRINT_BITMAP_FARSI = ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "B" + ESC;

	private static final String PRINT_TOP_LOGO_FARSI = "tL" + ESC;

	private static final String PRINT_BOTTOM_LOGO_FARSI = "bL" + ESC;

	private static final String FEED_LINES_FARSI = ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "lF" + ESC;

	private static final String FEED_UNITS_FARSI = ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "uF" + ESC;

	private static final String FEED_REVERSE_FARSI = ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "rF" + ESC;

	private static final String PASS_THROUGH_EMBEDDED_DATA_FARSI = ANY_DIGIT_CHARACTER + ONE_OR_MORE + "E" + ESC;

	private static final String PRINT_IN_LINE_BARCODE_FARSI = ANY_DIGIT_CHARACTER + ONE_OR_MORE + "R" + ESC;

	private static final String PRINT_IN_LINE_RULED_LINE_FARSI = "\\*" + ANY_DIGIT_CHARACTER + ONE_OR_MORE + "dL" + ESC;

	private static final String FONT_TYPEFACE_SELECTION_FARSI = ANY_DIGIT_CHARACTER + ONE_OR_MORE + "fT" + ESC;

	private static final String BOLD_FARSI = DISABLED + ZERO_OR_ONE + "bC" + ESC;

	private static final String UNDERLINE_FARSI = DISABLED + ZERO_OR_ONE + ANY_DIGIT_CHARACTER + ZERO_OR_ONE + "uC" + ESC;

	private static final String ITALIC_FARSI = DISABLED + ZERO_OR_ONE + "iC" + ESC;

	private static final String ALTERNATE_COLOR_FARSI = ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "rC" + ESC;

	private static final String REVERSE_VIDEO_FARSI = DISABLED + ZERO_OR_ONE + "rvC" + ESC;

	private static final String SHADING_FARSI = ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "sC" + ESC;

	private static final String SINGLE_HIGH_WIDE_FARSI = "1C" + ESC;

	private static final String DOUBLE_WIDE_FARSI = "2C" + ESC;

	private static final String DOUBLE_HIGH_FARSI = "3C" + ESC;

	private static final String DOUBLE_HIGH_WIDE_FARSI = "4C" + ESC;

	private static final String SCALE_HORIZONTALLY_FARSI = ANY_DIGIT_CHARACTER + "hC" + ESC;

	private static final String SCALE_VERTICALLY_FARSI = ANY_DIGIT_CHARACTER + "vC" + ESC;

	private static final String RGB_COLOR_FARSI = ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "fC" + ESC;

	private static final String SUB_SCRIPT_FARSI = DISABLED + ZERO_OR_ONE + "tbC" + ESC;

	private static final String SUPER_SCRIPT_FARSI = DISABLED + ZERO_OR_ONE + "tpC" + ESC;

	private static final String CENTER_FARSI = "cA" + ESC;

	private static final String RIGHT_JUSTIFY_FARSI = "rA" + ESC;

	private static final String LEFT_JUSTIFY_FARSI = "lA" + ESC;

	private static final String STRIKE_THROUGH_FARSI = DISABLED + ZERO_OR_ONE + ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "stC" + ESC;

	private static final String FONT_A_FARSI = "aM" + ESC;

	private static final String FONT_B_FARSI = "bM" + ESC;

	private static final String FONT_C_FARSI = "cM" + ESC;

	private static final String NORMAL_FARSI = "N" + ESC;


	/**
	 * Begins with '|' so that build can append it to PATTERN as further alternatives.
	 */
	private static final String PATTERN_FARSI =
			"|(" + PAPER_CUT_FARSI + ")" +
			"|(" + FEED_PAPER_CUT_FARSI + ")" +
			"|(" + FEED_PAPER_CUT_STAMP_FARSI + ")" +
			"|(" + FIRE_STAMP_FARSI + ")" +
			"|(" + PRINT_BITMAP_FARSI + ")" +
			"|(" + PRINT_TOP_LOGO_FARSI + ")" +
			"|(" + PRINT_BOTTOM_LOGO_FARSI + ")" +
			"|(" + FEED_LINES_FARSI + ")" +
			"|(" + FEED_UNITS_FARSI + ")" +
			"|(" + FEED_REVERSE_FARSI + ")" +
			"|(" + PASS_THROUGH_EMBEDDED_DATA_FARSI + ")" +
			"|(" + PRINT_IN_LINE_BARCODE_FARSI + ")" +
			"|(" + PRINT_IN_LINE_RULED_LINE_FARSI + ")" +
			"|(" + FONT_TYPEFACE_SELECTION_FARSI + ")" +
			"|(" + BOLD_FARSI + ")" +
			"|(" + UNDERLINE_FARSI + ")" +
			"|(" + ITALIC_FARSI + ")" +
			"|(" + ALTERNATE_COLOR_FARSI + ")" +
			"|(" + REVERSE_VIDEO_FARSI + ")" +
			"|(" + SHADING_FARSI + ")" +
			"|(" + SINGLE_HIGH_WIDE_FARSI + ")" +
			"|(" + DOUBLE_WIDE_FARSI + ")" +
			"|(" + DOUBLE_HIGH_FARSI + ")" +
			"|(" + DOUBLE_HIGH_WIDE_FARSI + ")" +
			"|(" + SCALE_HORIZONTALLY_FARSI + ")" +
			"|(" + SCALE_VERTICALLY_FARSI + ")" +
			"|(" + RGB_COLOR_FARSI + ")" +
			"|(" + SUB_SCRIPT_FARSI + ")" +
			"|(" + SUPER_SCRIPT_FARSI + ")" +
			"|(" + CENTER_FARSI + ")" +
			"|(" + RIGHT_JUSTIFY_FARSI + ")" +
			"|(" + LEFT_JUSTIFY_FARSI + ")" +
			"|(" + STRIKE_THROUGH_FARSI + ")" +
			"|(" + FONT_A_FARSI + ")" +
			"|(" + FONT_B_FARSI + ")" +
			"|(" + FONT_C_FARSI + ")" +
			"|(" + NORMAL_FARSI + ")";


	/**
	 * build writes these flags at the start of every call to pick its path and reads them right
	 * after. Being static, they are shared by all callers of build.
	 */
	private static boolean inputNormal = false;
	private static boolean inputArabic = false;
	private static boolean inputFarsi = false;

	///////////////////////////////////////////////////////////////////////////
    //文字単位幅
    //変数：int文字幅、int文字高さ
    
    private static int characterWidth = 0;	//Width
    /**
     * The width moves in steps of 16 and the height runs from 0 to 7; their sum is the byte after
     * SELECT_CHARACTER_SIZE. Both persist between build calls until NORMAL or a 1x1 sequence
     * resets them.
     */
    private static int characterHeight = 0;	//Height

    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    //ペルシャ語処理
    private static byte[] strPtrData = null;
    /**
     * build reads this on every Farsi conversion: 0, the starting value, selects
     * FarsiBuilderforEng, and any other value selects FarsiBuilder.
     */
    private static int optReorderForFarsi = 0;
}
