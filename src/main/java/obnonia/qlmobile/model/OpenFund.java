package obnonia.qlmobile.model;

public class OpenFund {

	public String jjdm;//代码
	public String jjjc;//简称

}
