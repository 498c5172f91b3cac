/*
 * Indicator math for integer chart series, where each routine rewrites its array in place. The
 * windowed routines walk from the newest index down, so every window still reads values that have
 * not been overwritten. MA and AVEDEV then fill the leading entries that lack a full window.
 * Prices are scaled integers, and most divisions add half the divisor so they round to nearest.
 */
package obnonia.qlmobile.tools;

import obnonia.qlmobile.data.tagLocalKLineData;

// 公式函数库
public final class  AnalyFunc
{

	//求平均值
	public static final void MA(int []buffer,int n,int para)
	{
		int i;
		int para_half;
		int firstnum;
		long total;
		int t_value;

		para_half=para/2;
		
		if(n<2 || para<2) return;

		// Sliding pass over full windows: posf runs para slots behind pos, so each step drops the
		// newest value and adds the next older one. Example para=3 on [1,2,3,4,5]: total 12 gives
		// buffer[4]=(12+1)/3=4, then total 9 gives buffer[3]=3.
		if(para<n)
		{
			total=0;
			int posf=n-1;
			int pos=n-1;

			//先算出第一个数据
			for(i=0;i<para;i++)
			{
				total+=buffer[posf--];
			}
			for(i=n-para;i>0;i--)
			{
				t_value=buffer[pos];
				buffer[pos]=(int)((total+para_half)/para);
				//去掉末尾的值
				total=total - t_value;
				//给总量添加一个值
				total+=buffer[posf--];
				pos--;
			}
		}

		// Entries 0..para-1 get the running mean of their prefix, so index para-1 receives its
		// full-window mean here. The raw values read are still intact because the sliding pass
		// only wrote indices at or above para.
		firstnum=Math.min(n,para);
		total=0;
		for(i=0;i<firstnum;i++)
		{
			total+=buffer[i];
			buffer[i]=(int)((total+(i+1)/2)/(i+1));
		}
	}

	public static void MA(long []buffer,int n,int para)
	{
		int i;
		long total=0;
		long t_value;
		int para_half;
		
		para_half=para/2;
		
		if(n<2 || para<2) return;
		
		if(para<n)
		{
			total=0;
			int posf=n-1;
			int pos=n-1;
			for(i=0;i<para;i++)
			{
				total+=buffer[posf--];
			}
			for(i=n-para;i>0;i--)
			{
				t_value=buffer[pos];
				buffer[pos]=(total+para_half)/para;
				total -= t_value;
				total = total + buffer[posf--];
				pos--;
			}
		}
		// Unlike the int version, this prefix mean truncates instead of rounding.
		total=0;
		for(i=0;i<Math.min(n,para);i++)
		{
			total+=buffer[i];
			buffer[i]=total/(i+1);
		}
	}

	//SMA(X,n,m):X的n日加权移动平均。公式：Y=(m*X+(n-m)Y')/n
	public static void SMA(long []buffer,int num,int n,int m)
	{
		int i;
		
		// m must be below n, and buffer[0] is the seed and is left as is. Example n=3, m=1,
		// previous 10, input 13: (2*10+13+1)/3=11.
		if(!(m<n)) return;
		
		long d_total=buffer[0];
		
		for(i=1;i<num;i++)
		{
			d_total=((n-m)*d_total+buffer[i]*m+n/2)/n;
			buffer[i]=d_total;
		}
	}
	
	//EMA（指数移动平均）
	public static void EMA(int []buffer,int n,int m)
	{
		int	i;
		int firstnum;
		double t1;
		int total;
		double d_total;
		double t2;
		
		if(m<1) return;
		
		firstnum=Math.min(m,n);
		total=buffer[0];
		for(i=1;i<firstnum;i++)
		{
			total+=buffer[i];
			buffer[i]=(total+(i+1)/2)/(i+1);
		}
		
		// d_total holds the average scaled by m*1000, seeded from the prefix sum, so each step is
		// new=(old*(m-1)+2*x)/(m+1), a 2/(m+1) weighting. Entries below m keep the prefix means.
		d_total=total*1000.0;
		
		t1=m*2*1000;
		t2=m*1000;
		for(i=m;i<n;i++)
		{
			d_total=(d_total * (m-1) + buffer[i]*t1 )/(m+1);
			buffer[i]=(int)(d_total/t2); 
		}
	}

	//由复权后价格计算复权前价格
	public static int CalcBeforeWeightPrice(int AfterWeightPrice, tagLocalKLineData.tagWeightData p)
	{
		// Inverse of CalcAfterWeightPrice: it multiplies back by (100000+SGS+ZZGS+PDS), undoes the
		// PGJ*PDS and HL*10000 terms and divides by 100000, with +50000 rounding. The long
		// literals keep the products in 64 bits.
		return (int)((AfterWeightPrice*(p.SGS+100000L+p.ZZGS+p.PDS)-(long)p.PGJ*p.PDS+p.HL*10000L
				+50000L)/100000L);
	}

	//由复权前价格计算复权后价格
	public static int CalcAfterWeightPrice(int BeforeWeightPrice, tagLocalKLineData.tagWeightData p)
	{
		return (int)((BeforeWeightPrice*100000L+(long)p.PGJ*p.PDS-p.HL*10000L+50000L)
				/(100000+p.SGS+p.ZZGS+p.PDS));
	}

	//平均绝对偏差
	public static final void AVEDEV(int []buffer,int n,int N)
	{
		int i,j,t,pos;
		int firstnum;
		long t_total,total,avg;

		if(n<2 || N<2) return;

		pos=n-1;
		// Covers each full-window end from n-1 down to N-1: first the rounded window mean, then
		// the rounded mean of absolute deviations from it. Afterwards the first N-1 entries are
		// set to 0.
		for(i=n-N;i>=0;i--)
		{
			t_total=0;
			for(j=0,t=pos;j<N;j++,t--)
			{
				t_total+=buffer[t];
			}
			avg=(t_total+N/2)/N;
			total=0;
			for(j=0,t=pos;j<N;j++,t--)
			{
				total+=Math.abs(buffer[t]-avg);
			}
			buffer[pos]=(int)((total+N/2)/N);
			pos--;
		}

		firstnum=Math.min(n,N);
		for(i=0;i<firstnum-1;i++)
		{
			buffer[i]=0;
		}
	}

	public static final void AVEDEV(long []buffer,int n,int N)
	{
		int i,j,t,pos;
		int firstnum;
		long t_total,total,avg;

		if(n<2 || N<2) return;

		pos=n-1;
		for(i=n-N;i>=0;i--)
		{
			t_total=0;
			for(j=0,t=pos;j<N;j++,t--)
			{
				t_total+=buffer[t];
			}
			avg=(t_total+N/2)/N;
			total=0;
			for(j=0,t=pos;j<N;j++,t--)
			{
				total+=Math.abs(buffer[t]-avg);
			}
			buffer[pos]=(total+N/2)/N;
			pos--;
		}

		firstnum=Math.min(n,N);
		for(i=0;i<firstnum-1;i++)
		{
			buffer[i]=0;
		}
	}

	//标准差，ma为对应的平均值
	public static final void STD(int []buffer,int []ma,int n,int N)
	{
		int i,j,t;
		long total;
		int pos=n-1;

		// Only indices N-1..n-1 are written, and ma must hold the matching means at the same
		// indices.
		for(i=n-N;i>=0;i--)
		{
			total=0;
			for(j=0,t=pos;j<N;j++,t--)
			{
				total=(long)(total+Math.pow(buffer[t]-ma[t],2.0));
				buffer[pos]=(int)(Math.sqrt(total/N)+0.5);
			}
			pos--;
		}
	}

	//para周期内的最高值
	public static void HHV(int []buffer,int n,int para)
	{
		// Descending i keeps buffer[i-j] unmodified when it is read, and near the start the window
		// shrinks. Example para=3 on [5,1,7,2] yields [5,5,7,7].
		for(int i=n-1;i>=0;i--)
		{
			int value=buffer[i];
			for(int j=1;j<para && i-j>=0;j++)
			{
				int temp=buffer[i-j];
				value=Math.max(temp,value);
			}
			buffer[i]=value;
		}
	}

	//para周期内的最低值
	public static void LLV(int []buffer,int n,int para)
	{
		for(int i=n-1;i>=0;i--)
		{
			int value=buffer[i];
			for(int j=1;j<para && i-j>=0;j++)
			{
				int temp=buffer[i-j];
				value=Math.min(temp,value);
			}
			buffer[i]=value;
		}
	}

};
