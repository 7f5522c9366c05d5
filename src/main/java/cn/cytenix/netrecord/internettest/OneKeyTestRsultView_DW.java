package cn.cytenix.netrecord.internettest;

import cn.cytenix.netrecord.base.R;

/**
 * 上网测试(代维)单次测试完成后的结果页：评价与OneKeyTestReport_DW相同，只换用结果页布局
 */
public class OneKeyTestRsultView_DW extends OneKeyTestReport_DW
{
	@Override
	public void setContenView()
	{
		setContentView(R.layout.onekeytestresultview_dw);
	}
}
