/*
 * Picks random indexes in 0..max-1 and avoids repeating the previous pick.
 */
package tallavik.banclk.bestcool.service;

import java.util.Random;

	class RandomPicker {
		
		private Random random = new Random();
		
		private int lastIndex;

		public int nextRandomIndex(int max) {
			int ret = 0;
			do {
				ret = random.nextInt(max);
			} while (ret == lastIndex && max > 1);
			lastIndex = ret;
			return ret;
		}
	}
