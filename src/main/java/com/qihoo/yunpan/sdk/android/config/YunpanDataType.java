/*
 * Lists the fixed thumbnail sizes as an enum whose label text always equals the width and height
 * joined by an asterisk.
 */
package com.qihoo.yunpan.sdk.android.config;

/**
 * 云盘数据结构
 * 
 *
 */
public class YunpanDataType {
	
	/**
	 * 缩略图尺寸枚举（宽*高）
	 *
	 */
	public enum PreviewType {
		/**
		 * For example, X100_85 gives the name "100*85", width 100 and height 85; not every size is
		 * square.
		 */
		X58_58("58*58",58,58),
		X100_85("100*85",100,85),
		X128_128("128*128",128,128),
		X138_138("138*138",138,138),
		X140_140("140*140",140,140),
		X205_205("205*205",205,205),
		X256_256("256*256",256,256),
		X640_960("640*960",640,960),
		X800_600("800*600",800,600),
		X1280_1280("1280*1280",1280,1280);
		
		private String name;
		private int width = 0;
		private int height = 0;
		
		
		public String getName() {
			return name;
		}
		
		public int getWidth() {
			return width;
		}
		
		public int getHeight() {
			return height;
		}
		PreviewType(String name,int _width,int _height) {
			this.name = name;
			this.width = _width;
			this.height = _height;
		}
	}
}
