/*
 * Reads a UTF-8 text file into res and turns text made of "key value" lines into a map.
 */
package teltetix;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

public class JavaFs {
	String res = "";
	String fileName = "/sdcard/y.txt";

	// 把key value文件转换为map对,字符串按回车分离
	public Map<String, String> map_kv(String res) {
		Map<String, String> res_map = new HashMap<String, String>();
		String lines[] = res.split("\n");// 拆分每一行
		for (String line : lines) {
			try {
				res_map.put(line.split(" ")[0], line.split(" ")[1]);// 拆分一个key
																	// value到PUT
																	// TO MAP中
			} catch (Exception e) {
			}
			// Runs once per line, so the result always holds N=N; "a 1\nb" gives {a=1, N=N},
			// because line "b" has no second token and its exception is swallowed.
			res_map.put("N", "N");
		}
		return res_map;

	}

	// 从SDCARD中读配置文件到变量
	public void readfromsdcard() {
		try {
			FileInputStream fin = new FileInputStream(fileName);
			// available() is taken as the full file size and the file is read in a single call; on
			// any error res keeps its old value.
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
