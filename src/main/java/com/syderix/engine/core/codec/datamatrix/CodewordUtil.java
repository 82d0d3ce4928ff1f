/*
 * Finishes a Data Matrix codeword stream. encodeErrorCorrection appends Reed-Solomon check
 * codewords to the data codewords, either as one block or as several blocks whose codewords are
 * interleaved column by column. padCodewords fills unused data capacity with a fixed first pad
 * value and then position-dependent values. The int constants give the special codeword values
 * that DataMatrixEncoder emits, and TABLE_SIZE sets the size of that encoder's buffer.
 */
package com.syderix.engine.core.codec.datamatrix;

import com.syderix.engine.core.ecc.ReedSolomon;
import java.lang.reflect.Array;

class CodewordUtil {

   protected static int LATCH_EDIFACT = 240;
   protected static int LATCH_X12 = 238;
   protected static int LATCH_BASE256 = 231;
   /**
    * 2178 is 1558 + 620: the ten-block path writes 218 columns times 10 blocks, less the 2 cells
    * that blocks 8 and 9 lack.
    */
   private static int MAX_CODEWORDS = 2178;
   /**
    * 1558 equals 8 * 156 + 2 * 155, the data codewords of the ten-block case. DataMatrixEncoder
    * allocates its codeword buffer with this size.
    */
   protected static int TABLE_SIZE = 1558;
   protected static int UPPER_SHIFT = 235;
   protected static int FNC1 = 232;
   protected static int PAD = 129;
   protected static int LATCH_C40 = 230;
   protected static int LATCH_TEXT = 239;
   protected static int MACRO_06 = 237;
   protected static int STRUCTURED_APPEND = 233;
   protected static int ECI = 241;
   protected static int MACRO_05 = 236;
   protected static int READER_INIT = 234;


   // Appends Reed-Solomon codewords, splitting into interleaved blocks when blockCount > 1
   public int[] encodeErrorCorrection(int[] data, int eccCount, int blockCount) {
      boolean skip = MatrixEncoder.flag;
      ReedSolomon reedSolomon = new ReedSolomon();
      // Every path returns an array of exactly data.length + eccCount entries, with the data first
      // and the check codewords after it, or interleaved.
      int[] result = new int[data.length + eccCount];
      if(blockCount == 1) {
         // Data is copied into the front of a working row, and encode is asked to place eccCount
         // check codewords after data.length. Only the first result.length values are copied back.
         int[] work = new int[data.length + eccCount + 1];
         System.arraycopy(data, 0, work, 0, data.length);
         reedSolomon.encode(work, data.length, eccCount, 256, 301);
         System.arraycopy(work, 0, result, 0, result.length);
         return result;
      }

      // This path always writes 2178 values. data.length + eccCount must therefore reach 2178, or
      // the writes run past result. Any slots beyond 2178 stay 0.
      if(blockCount == 10) {
         // Ten blocks: the first 8 hold 156 data codewords, the last two 155
         int[][] blocks = (int[][]) Array.newInstance(Integer.TYPE, new int[]{10, 219});

         for(int index = 0; index < data.length; ++index) {
            // Data index i goes to block i % 10 at column i / 10. Data index 1557 lands in block
            // 7, column 155, so blocks 8 and 9 stop at column 154 and hold 155 data codewords.
            blocks[index % blockCount][index / blockCount] = data[index];
            if(skip) {
               break;
            }
         }

         for(int block = 0; block < blockCount; ++block) {
            if(block < 8) {
               reedSolomon.encode(blocks[block], 156, 62, 256, 301);
               if(skip) {
                  reedSolomon.encode(blocks[block], 155, 62, 256, 301);
               }
            } else {
               reedSolomon.encode(blocks[block], 155, 62, 256, 301);
            }

            if(skip) {
               break;
            }
         }

         int out = 0;
         // The output is read column by column across the blocks. Blocks 8 and 9 have only 217
         // filled columns (155 + 62), so column 217 is taken from blocks 0 to 7 only.
         for(int column = 0; column < 218; ++column) {
            for(int block = 0; block < blockCount; ++block) {
               if(block < 8 || column != 217) {
                  result[out++] = blocks[block][column];
               }

               if(skip) {
                  break;
               }
            }

            if(skip) {
               break;
            }
         }

         return result;
      }

      // Integer division. For example, 10 data and 14 check codewords in 2 blocks give 5 and 7 per
      // block. Lengths that do not divide evenly make the block sizes stop adding up to
      // result.length.
      int dataPerBlock = data.length / blockCount;
      int eccPerBlock = eccCount / blockCount;
      int[][] blocks = (int[][]) Array.newInstance(Integer.TYPE, new int[]{blockCount, dataPerBlock + eccPerBlock + 1});

      for(int index = 0; index < data.length; ++index) {
         // Round-robin split: with 2 blocks, data[3] goes to block 1, column 1.
         blocks[index % blockCount][index / blockCount] = data[index];
         if(skip) {
            break;
         }
      }

      for(int block = 0; block < blockCount; ++block) {
         reedSolomon.encode(blocks[block], dataPerBlock, eccPerBlock, 256, 301);
         if(skip) {
            break;
         }
      }

      int out = 0;
      // Interleaving takes column 0 of every block, then column 1, and so on. Consecutive result
      // entries therefore cycle through the blocks.
      for(int column = 0; column < dataPerBlock + eccPerBlock; ++column) {
         for(int block = 0; block < blockCount; ++block) {
            result[out++] = blocks[block][column];
            if(skip) {
               break;
            }
         }

         if(skip) {
            break;
         }
      }

      return result;
   }

   // Fills the free space with 129 followed by pseudo-random pad codewords
   public int[] padCodewords(int[] codewords, int size) {
      boolean skip = MatrixEncoder.flag;
      // size must be at least codewords.length, or the copy loop writes past padded.
      int[] padded = new int[size];

      int index;
      for(index = 0; index < codewords.length; ++index) {
         padded[index] = codewords[index];
         if(skip) {
            break;
         }
      }

      index = codewords.length;

      do {
         if(index >= size) {
            return padded;
         }

         // The first free position always gets 129. Only the positions after it get computed
         // values.
         if(index == codewords.length) {
            padded[index] = 129;
            if(!skip) {
               ++index;
               continue;
            }
         }

         // Uses the 1-based position. Example: 3 codewords padded to size 6 puts 129 at index 3.
         // Index 4 gives 5 * 149 % 253 + 1 = 240; 240 + 129 exceeds 254, so the value is 240 - 125
         // = 115. Index 5 gives 136, then 11.
         int value = (index + 1) * 149 % 253 + 1;
         if(value + 129 <= 254) {
            value += 129;
         } else {
            // Subtracting 125 equals adding 129 and then taking away 254, which keeps every pad
            // value within 1 to 254.
            value -= 125;
         }

         padded[index] = value;
         ++index;
      } while(!skip);

      return padded;
   }
}
