/*
 * Turns tokenized input into Data Matrix data codewords held in one growing buffer. encode takes
 * the tokens and a tag list from the tokenizer. It writes an optional prefix codeword, an optional
 * structured-append header and an optional FNC1. It then either encodes everything in the single
 * mode given by forcedMode, or segments the input automatically. In automatic segmentation, each
 * run-counting method walks the input in its current mode and asks chooseEncodingMode, a cost
 * estimate, whether to switch; the switch is recorded in encodingMode. Each non-ASCII segment is a
 * latch codeword followed by that mode's encoder output, copied through writeCodewords. Callers
 * then read getCodewords and getCodewordCount.
 */
package com.syderix.engine.core.codec.datamatrix;

import com.a.a.a.tags.EciInfo;
import com.a.a.a.tags.TagList;
import com.a.a.a.tags.TextTokenizer;

class DataMatrixEncoder {

   /**
    * Current segmentation mode, 1 to 6. chooseEncodingMode prices the other modes relative to it,
    * and the run counters overwrite it when the estimate picks a different mode.
    */
   private int encodingMode;
   private int[] inputBytes;
   /**
    * The buffer has a fixed capacity of TABLE_SIZE. emitCodeword does no bounds check, so a stream
    * longer than 1558 throws ArrayIndexOutOfBoundsException.
    */
   private int[] codewordBuffer;
   /**
    * Only the constructor resets this count. A second encode call on the same instance therefore
    * appends after the first stream.
    */
   private int codewordCount;
   /**
    * Tag list taken from the tokenizer's sink in encode. emitPrefix, emitSymbolHeader and the
    * ASCII, C40 and Text encoders read it, so they can only run after encode sets it.
    */
   private TagList symbolSize;
   /**
    * 0 selects automatic segmentation in encode. Values 1 to 6 force one mode for the whole input.
    * Any other value reaches encodeByMode and emits only the header codewords.
    */
   public int forcedMode = 0;


   public DataMatrixEncoder() {
      this.codewordBuffer = new int[CodewordUtil.TABLE_SIZE];
      this.resetState();
   }

   private void resetState() {
      this.codewordCount = 0;
      this.inputBytes = null;
      this.symbolSize = null;
      // This runs from the constructor after field initializers, while forcedMode still holds 0,
      // so encodingMode starts at 1.
      switch(this.forcedMode) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
         this.encodingMode = this.forcedMode;
         if (!MatrixEncoder.flag) {
            break;
         }
      default:
         this.encodingMode = 1;
      }

   }

   private void emitCodeword(int codeword) {
      int[] buffer = this.codewordBuffer;
      // Post-increment: the codeword goes into the slot at the old count, and the count then
      // points at the next free slot.
      int index = this.codewordCount++;
      buffer[index] = codeword;
   }

   private void emitFnc1IfNeeded(TextTokenizer tokenizer) {
      if(tokenizer.getOptions().isFnc1Enabled()) {
         this.emitCodeword(CodewordUtil.FNC1);
      }

   }

   private void emitEncoded(int[] data, int offset, int length) {
      this.writeCodewords(AsciiEncoder.encode(data, offset, length, this.symbolSize), false);
   }

   // Optional leading codeword, chosen by the first matching tag id
   private void emitPrefix() {
      // The three ids are checked in a fixed order, and only the first tag found with state 0
      // emits a codeword. At most one prefix codeword is written.
      EciInfo tag = this.symbolSize.findById(2760704);
      if(tag != null && tag.getState() == 0) {
         this.emitCodeword(CodewordUtil.READER_INIT);
      } else {
         tag = this.symbolSize.findById(2760705);
         if(tag != null && tag.getState() == 0) {
            this.emitCodeword(CodewordUtil.MACRO_05);
         } else {
            tag = this.symbolSize.findById(2760706);
            if(tag != null && tag.getState() == 0) {
               this.emitCodeword(CodewordUtil.MACRO_06);
            }
         }
      }

   }

   private void emitSymbolHeader() {
      EciInfo tag = this.symbolSize.findTagTypeA();
      if(tag != null) {
         // The tag value packs the position into its high 16 bits and the total into its low 16.
         // Example: position 2 and total 3 give high = 32 and low = 16 - 2 = 14, so the second
         // codeword is 46.
         int position = tag.getValue() >> 16 & '\uffff';
         int total = tag.getValue() & '\uffff';
         int high = position % 16 << 4;
         int low = 16 - (total - 1) % 16;
         this.emitCodeword(CodewordUtil.STRUCTURED_APPEND);
         this.emitCodeword(high + low);
         tag = this.symbolSize.findTagTypeB();
         int fileId = 0;
         if(tag != null) {
            fileId = tag.getValue();
         }

         // The file id is split into two codewords, each offset by 1. Example: 600 gives 600 / 254
         // + 1 = 3 and 600 % 254 + 1 = 93. With no second tag, the id is 0 and both codewords are
         // 1.
         this.emitCodeword(fileId / 254 + 1);
         this.emitCodeword(fileId % 254 + 1);
      }

   }

   private void encodeByMode(int[] data, int offset, int length, int mode, TextTokenizer tokenizer) {
      boolean skip = MatrixEncoder.flag;
      // The prefix, header and FNC1 always precede the data. Mode 1 emits no latch codeword; modes
      // 2 to 6 begin with their latch.
      this.emitPrefix();
      this.emitSymbolHeader();
      this.emitFnc1IfNeeded(tokenizer);
      switch(mode) {
      case 1:
         this.emitEncoded(data, offset, length);
         if(!skip) {
            return;
         }
      case 2:
         this.encodeC40Block(data, offset, length);
         if(!skip) {
            return;
         }
      case 3:
         this.encodeTextBlock(data, offset, length);
         if(!skip) {
            return;
         }
      case 4:
         this.encodeX12Block(data, offset, length);
         if(!skip) {
            return;
         }
      case 5:
         this.encodeEdifactBlock(data, offset, length);
         if(!skip) {
            return;
         }
      case 6:
         this.encodeBase256Block(data, offset, length);
      default:
      }
   }

   private void encodeAll(int[] data, int offset, int length, TextTokenizer tokenizer) {
      boolean skip = MatrixEncoder.flag;
      this.emitPrefix();
      this.emitSymbolHeader();
      this.emitFnc1IfNeeded(tokenizer);
      // Automatic segmentation always starts in ASCII, whatever state resetState left.
      this.encodingMode = 1;
      int consumed = 0;
      // A run can have length 0 when the mode changes at its first character. The loop then
      // retries the same position in the new mode.
      while(consumed < length) {
         int position = offset + consumed;
         int remaining = length - consumed;
         int runLength;
         switch(this.encodingMode) {
         case 1:
            // The end argument is the absolute index length. That equals offset + length only
            // because encode passes offset 0.
            runLength = this.countDigitRun(data, position, length);
            this.emitEncoded(data, position, runLength);
            if(!skip) {
               break;
            }
         case 2:
            runLength = this.countTextRun(data, position, length);
            this.encodeC40Block(data, position, runLength);
            if(!skip) {
               break;
            }
         case 3:
            runLength = this.countNonDigitRun(data, position, length);
            this.encodeTextBlock(data, position, runLength);
            if(!skip) {
               break;
            }
         case 4:
            runLength = this.countNonX12Run(data, position, length);
            this.encodeX12Block(data, position, runLength);
            if(!skip) {
               break;
            }
         case 5:
            runLength = this.countNonPrintableRun(data, position, length);
            this.encodeEdifactBlock(data, position, runLength);
            if(!skip) {
               break;
            }
         case 6:
            runLength = this.countEdifactRun(data, position, length);
            this.encodeBase256Block(data, position, runLength);
            break;
         default:
            runLength = 0;
         }

         consumed += runLength;
         if(skip) {
            break;
         }
      }

   }

   private void encodeC40Block(int[] data, int offset, int length) {
      // The encoder runs before the latch is emitted, but nothing is written until after the
      // latch, so the latch still precedes the encoded codewords in the buffer.
      int[] encoded = C40Encoder.encode(data, offset, length, this.symbolSize);
      this.emitCodeword(CodewordUtil.LATCH_C40);
      this.writeCodewords(encoded, false);
   }

   private void encodeTextBlock(int[] data, int offset, int length) {
      int[] encoded = TextEncoder.encode(data, offset, length, this.symbolSize);
      this.emitCodeword(CodewordUtil.LATCH_TEXT);
      this.writeCodewords(encoded, false);
   }

   private void encodeX12Block(int[] data, int offset, int length) {
      int[] encoded = X12Encoder.encode(data, offset, length);
      this.emitCodeword(CodewordUtil.LATCH_X12);
      this.writeCodewords(encoded, false);
   }

   private void encodeEdifactBlock(int[] data, int offset, int length) {
      int[] encoded = EdifactEncoder.encode(data, offset, length);
      this.emitCodeword(CodewordUtil.LATCH_EDIFACT);
      this.writeCodewords(encoded, false);
   }

   private void encodeBase256Block(int[] data, int offset, int length) {
      int[] encoded = Base256Encoder.encode(data, offset, length);
      this.emitCodeword(CodewordUtil.LATCH_BASE256);
      this.writeCodewords(encoded, false);
   }

   // Without writeAll, element 0 holds the number of codewords that follow
   private void writeCodewords(int[] codewords, boolean writeAll) {
      boolean skip = MatrixEncoder.flag;
      if(writeAll) {
         int index = 0;

         do {
            if(index >= codewords.length) {
               break;
            }

            this.emitCodeword(codewords[index]);
            ++index;
         } while(!skip);

         if(!skip) {
            return;
         }
      }

      int index = 1;

      do {
         if(index <= codewords[0]) {
            this.emitCodeword(codewords[index]);
            ++index;
            if(!skip) {
               continue;
            }
         }

         return;
      } while(!skip);

   }

   private boolean isDigit(int ch) {
      return ch >= 48 && ch <= 57;
   }

   private boolean isExtended(int ch) {
      return ch >= 128 && ch <= 255;
   }

   private boolean isLowerTextChar(int ch) {
      return ch >= 48 && ch <= 57 || ch >= 97 && ch <= 122 || ch == 32;
   }

   private boolean isTextPrintable(int ch) {
      // Digits, uppercase letters and space, the set that keeps C40 cheap. isLowerTextChar is the
      // same with lowercase letters, for Text.
      return ch >= 48 && ch <= 57 || ch >= 65 && ch <= 90 || ch == 32;
   }

   private boolean isX12Char(int ch) {
      return ch >= 48 && ch <= 57 || ch >= 65 && ch <= 90 || ch == 32 || ch == 13 || ch == 42 || ch == 62;
   }

   private boolean isPrintableAscii(int ch) {
      // ASCII 32 to 94, the set counted as cheap for EDIFACT.
      return ch >= 32 && ch <= 94;
   }

   private int countDigitRun(int[] data, int start, int end) {
      boolean skip = MatrixEncoder.flag;
      int index = start;

      do {
         if(index >= end) {
            return index - start;
         }

         // Two digits in a row are stepped over together and never trigger a mode check. Example:
         // for "12A" the pair is skipped, and chooseEncodingMode is first consulted at 'A'.
         if(index < end - 1 && this.isDigit(data[index]) && this.isDigit(data[index + 1])) {
            ++index;
            if(!skip) {
               ++index;
               continue;
            }
         }

         // Any other character asks for a cost estimate from here to the end. If the estimate
         // picks a different mode, the run ends before this character and encodingMode takes the
         // new mode.
         int mode = this.chooseEncodingMode(data, index, end);
         if(mode != this.encodingMode) {
            this.encodingMode = mode;
            if(!skip) {
               return index - start;
            }
         }

         ++index;
      } while(!skip);

      return index - start;
   }

   private int countTextRun(int[] data, int start, int end) {
      boolean skip = MatrixEncoder.flag;
      int index = start;

      do {
         if(index < end) {
            // Characters accepted by isTextPrintable never trigger a check, so the run continues
            // through them. The three counters that follow use the same pattern with their own
            // character tests.
            if(!this.isTextPrintable(data[index])) {
               int mode = this.chooseEncodingMode(data, index, end);
               if(mode != this.encodingMode) {
                  this.encodingMode = mode;
                  if(!skip) {
                     return index - start;
                  }
               }
            }

            ++index;
            if(!skip) {
               continue;
            }
         }

         return index - start;
      } while(!skip);

      return index - start;
   }

   private int countNonDigitRun(int[] data, int start, int end) {
      boolean skip = MatrixEncoder.flag;
      int index = start;

      do {
         if(index < end) {
            if(!this.isLowerTextChar(data[index])) {
               int mode = this.chooseEncodingMode(data, index, end);
               if(mode != this.encodingMode) {
                  this.encodingMode = mode;
                  if(!skip) {
                     return index - start;
                  }
               }
            }

            ++index;
            if(!skip) {
               continue;
            }
         }

         return index - start;
      } while(!skip);

      return index - start;
   }

   private int countNonX12Run(int[] data, int start, int end) {
      boolean skip = MatrixEncoder.flag;
      int index = start;

      do {
         if(index < end) {
            if(!this.isX12Char(data[index])) {
               int mode = this.chooseEncodingMode(data, index, end);
               if(mode != this.encodingMode) {
                  this.encodingMode = mode;
                  if(!skip) {
                     return index - start;
                  }
               }
            }

            ++index;
            if(!skip) {
               continue;
            }
         }

         return index - start;
      } while(!skip);

      return index - start;
   }

   private int countNonPrintableRun(int[] data, int start, int end) {
      boolean skip = MatrixEncoder.flag;
      int index = start;

      do {
         if(index < end) {
            if(!this.isPrintableAscii(data[index])) {
               int mode = this.chooseEncodingMode(data, index, end);
               if(mode != this.encodingMode) {
                  this.encodingMode = mode;
                  if(!skip) {
                     return index - start;
                  }
               }
            }

            ++index;
            if(!skip) {
               continue;
            }
         }

         return index - start;
      } while(!skip);

      return index - start;
   }

   private boolean isLatchCode(int ch) {
      // The values of FNC1, structured append and reader init. chooseEncodingMode charges 4 in the
      // Base256 column for these.
      return ch == CodewordUtil.FNC1 || ch == CodewordUtil.STRUCTURED_APPEND || ch == CodewordUtil.READER_INIT;
   }

   private int countEdifactRun(int[] data, int start, int end) {
      boolean skip = MatrixEncoder.flag;
      int index = start;

      do {
         if(index >= end) {
            return index - start;
         }

         // No character is exempt here. The estimate is recomputed at every position, so this run
         // ends at the first position where another mode wins.
         int mode = this.chooseEncodingMode(data, index, end);
         if(mode != this.encodingMode) {
            this.encodingMode = mode;
            if(!skip) {
               return index - start;
            }
         }

         ++index;
      } while(!skip);

      return index - start;
   }

   // Look-ahead cost estimate; modes are 1 ASCII, 2 C40, 3 Text, 4 X12, 5 EDIFACT, 6 Base256
   private int chooseEncodingMode(int[] data, int start, int end) {
      boolean skip = MatrixEncoder.flag;
      float asciiCost = 0.0F;
      float c40Cost = 1.0F;
      float textCost = 1.0F;
      float x12Cost = 1.0F;
      float edifactCost = 1.0F;
      float base256Cost = 1.25F;
      // Outside ASCII, every mode, including ASCII, starts 1 higher. The switch below then sets
      // the current mode's cost to 0, because staying needs no latch.
      if(this.encodingMode != 1) {
         asciiCost = 1.0F;
         c40Cost = 2.0F;
         textCost = 2.0F;
         x12Cost = 2.0F;
         edifactCost = 2.0F;
         base256Cost = 2.25F;
      }

      switch(this.encodingMode) {
      case 2:
         c40Cost = 0.0F;
         if(!skip) {
            break;
         }
      case 3:
         textCost = 0.0F;
         if(!skip) {
            break;
         }
      case 4:
         x12Cost = 0.0F;
         if(!skip) {
            break;
         }
      case 5:
         edifactCost = 0.0F;
         if(!skip) {
            break;
         }
      case 6:
         base256Cost = 0.0F;
         break;
      case 1:
      default:
         break;
      }

      int next;
      for(int index = start; index < end; index = next) {
         next = index + 1;
         int ch = data[index];
         asciiDone: {
            // In the ASCII column a digit adds 0.5, so a digit pair costs one codeword. The ceil
            // rounds an unpaired half up at the next non-digit. Example: "a1b" gives 1, then 1.5,
            // then ceil to 2 plus 1, so 3. An extended character (128 to 255) adds 2 and any other
            // character adds 1.
            if(this.isDigit(ch)) {
               asciiCost += 0.5F;
               if(!skip) {
                  break asciiDone;
               }
            }

            if(this.isExtended(ch)) {
               asciiCost = (float)Math.ceil((double)asciiCost) + 2.0F;
               if(skip) {
                  asciiCost = (float)Math.ceil((double)asciiCost) + 1.0F;
               }
            } else {
               asciiCost = (float)Math.ceil((double)asciiCost) + 1.0F;
            }
         }

         c40Done: {
            // C40 column: digits, uppercase letters and space add 2/3, extended characters 8/3,
            // and any other character 4/3. The Text column below uses the same weights with its
            // own character set.
            if(this.isTextPrintable(ch)) {
               c40Cost += 0.6666667F;
               if(!skip) {
                  break c40Done;
               }
            }

            if(this.isExtended(ch)) {
               c40Cost += 2.6666667F;
               if(skip) {
                  c40Cost += 1.3333334F;
               }
            } else {
               c40Cost += 1.3333334F;
            }
         }

         textDone: {
            if(this.isLowerTextChar(ch)) {
               textCost += 0.6666667F;
               if(!skip) {
                  break textDone;
               }
            }

            if(this.isExtended(ch)) {
               textCost += 2.6666667F;
               if(skip) {
                  textCost += 1.3333334F;
               }
            } else {
               textCost += 1.3333334F;
            }
         }

         x12Done: {
            // X12 column: X12 characters add 2/3, extended characters 13/3, and any other
            // character 10/3.
            if(this.isX12Char(ch)) {
               x12Cost += 0.6666667F;
               if(!skip) {
                  break x12Done;
               }
            }

            if(this.isExtended(ch)) {
               x12Cost += 4.3333335F;
               if(skip) {
                  x12Cost += 3.3333333F;
               }
            } else {
               x12Cost += 3.3333333F;
            }
         }

         edifactDone: {
            // EDIFACT column: ASCII 32 to 94 adds 3/4, extended characters 17/4, and any other
            // character 13/4.
            if(this.isPrintableAscii(ch)) {
               edifactCost += 0.75F;
               if(!skip) {
                  break edifactDone;
               }
            }

            if(this.isExtended(ch)) {
               edifactCost += 4.25F;
               if(skip) {
                  edifactCost += 3.25F;
               }
            } else {
               edifactCost += 3.25F;
            }
         }

         if(this.isLatchCode(ch)) {
            base256Cost += 4.0F;
            if(skip) {
               base256Cost += 1.0F;
            }
         } else {
            base256Cost += 1.0F;
         }

         // From the fourth character on, the estimate returns early when one mode beats every
         // other by at least 1. Checks run in the order ASCII, Base256, EDIFACT, Text, X12, C40,
         // and ASCII alone passes on equality. Example: from ASCII, "1234" gives ASCII 2.0, C40,
         // Text and X12 3.67, EDIFACT 4.0 and Base256 5.25. Since 2 + 1 <= 3.67, the result is 1.
         if(next - start >= 4) {
            if(asciiCost + 1.0F <= c40Cost && asciiCost + 1.0F <= textCost && asciiCost + 1.0F <= x12Cost && asciiCost + 1.0F <= edifactCost && asciiCost + 1.0F <= base256Cost) {
               return 1;
            }

            if(base256Cost + 1.0F <= asciiCost && base256Cost + 1.0F < c40Cost && base256Cost + 1.0F < textCost && base256Cost + 1.0F < x12Cost && base256Cost + 1.0F < edifactCost) {
               return 6;
            }

            if(edifactCost + 1.0F < asciiCost && edifactCost + 1.0F < c40Cost && edifactCost + 1.0F < textCost && edifactCost + 1.0F < x12Cost && edifactCost + 1.0F < base256Cost) {
               return 5;
            }

            if(textCost + 1.0F < asciiCost && textCost + 1.0F < c40Cost && textCost + 1.0F < x12Cost && textCost + 1.0F < edifactCost && textCost + 1.0F < base256Cost) {
               return 3;
            }

            if(x12Cost + 1.0F < asciiCost && x12Cost + 1.0F < c40Cost && x12Cost + 1.0F < textCost && x12Cost + 1.0F < edifactCost && x12Cost + 1.0F < base256Cost) {
               return 4;
            }

            if(c40Cost + 1.0F < asciiCost && c40Cost + 1.0F < textCost && c40Cost + 1.0F < edifactCost && c40Cost + 1.0F < base256Cost && c40Cost + 1.0F <= x12Cost) {
               return 2;
            }
         }

         if(skip) {
            break;
         }
      }

      // If no early return happens, the costs are truncated to int. ASCII wins any tie for the
      // minimum, and each other mode needs a strict minimum. C40 is the fallback when none
      // qualifies.
      int[] costs = new int[]{(int)asciiCost, (int)c40Cost, (int)textCost, (int)x12Cost, (int)edifactCost, (int)base256Cost};
      if(costs[0] <= costs[1] && costs[0] <= costs[2] && costs[0] <= costs[3] && costs[0] <= costs[4] && costs[0] <= costs[5]) {
         return 1;
      }

      if(costs[5] < costs[0] && costs[5] < costs[1] && costs[5] < costs[2] && costs[5] < costs[3] && costs[5] < costs[4]) {
         return 6;
      }

      if(costs[4] < costs[0] && costs[4] < costs[1] && costs[4] < costs[2] && costs[4] < costs[3] && costs[4] < costs[5]) {
         return 5;
      }

      if(costs[2] < costs[0] && costs[2] < costs[1] && costs[2] < costs[3] && costs[2] < costs[4] && costs[2] < costs[5]) {
         return 3;
      }

      if(costs[3] < costs[0] && costs[3] < costs[1] && costs[3] < costs[2] && costs[3] < costs[4] && costs[3] < costs[5]) {
         return 4;
      }

      return 2;
   }

   public int getCodewordCount() {
      return this.codewordCount;
   }

   public int[] getCodewords() {
      // Returns the internal array itself, always TABLE_SIZE long. Only the first getCodewordCount
      // entries belong to the encoded stream.
      return this.codewordBuffer;
   }

   public void encode(TextTokenizer tokenizer) {
      // The tokens and the sink are stored on the instance before any encoding, because the
      // encoding methods read inputBytes and symbolSize.
      this.inputBytes = tokenizer.getTokens(true);
      this.symbolSize = tokenizer.getSink();
      if(this.forcedMode == 0) {
         this.encodeAll(this.inputBytes, 0, this.inputBytes.length, tokenizer);
         if(!MatrixEncoder.flag) {
            return;
         }
      }

      this.encodeByMode(this.inputBytes, 0, this.inputBytes.length, this.forcedMode, tokenizer);
   }
}
