/*
 * Supplies a fixed list of ten city names to a wheel view.
 */
package cn.lanvenix.qianxun.adapter;

public class TaskTypeAdapter implements WheelAdapter{

	private String[] types = {"长沙 ","常德","株洲","湘潭", "邵东", "武汉", "武昌","黄石","襄阳","宜昌" };
	@Override
	public String getItem(int index) {
		// Indexes outside 0 to 9 return null instead of throwing.
		if (index < 0 || index > types.length-1) {
			return null;
		}else {
			return types[index].toString();
		}
	}

	@Override
	public int getItemsCount() {
		return types.length;
	}

	@Override
	public int getMaximumLength() {
		// The second entry's two characters times three gives 6.
		return types[1].length()*3;
	}

}
