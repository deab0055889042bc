package com.brararen.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GetURL {

	
	/**
	 * 本地或登陆需要的URl
	 * @param mac  mac地址
	 * @param pwd  密码
	 */
	public static String getLoginURL(String mac,String pwd){
		  // mac must be non-null; spaces are stripped from it. The password is form-encoded in
		  // UTF-8 and each '+' then becomes %20, so a space ends up as %20, while a literal '+'
		  // was already encoded as %2B and is unaffected.
		  mac = mac.replace(" ","");
		  if(pwd != null && pwd.length()>0){
			  try {
				pwd = URLEncoder.encode(pwd, "UTF-8");
				pwd =   pwd. replaceAll("\\+","%20");
			} catch (UnsupportedEncodingException e) {}
				
		  }
		// In LAN mode the credentials go to the device's login page as nam and pwd; otherwise they
		// go to the server as mac, password and userId, where a null userId becomes an empty
		// value.
		if(StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null){
			return "http://"+StaticDatas.deviceData.getIp()+":"+StaticDatas.deviceData.getPort()+"/login.htm?nam="+mac+"&pwd="+pwd;
		}else{
			String s1 = ""; 
			if(StaticDatas.userId != null){
              	s1 = StaticDatas.userId;
			}
			return StaticDatas.ServerIP+"/app/ebxlogin.as?mac="+mac+"&password="+pwd+"&userId="+s1;
		}	
		
	}
	
	
	/**
	 * postctrl.htm 执行命令地址
	 */
	public static String getPostCMDURL(){//执行命令
		// In LAN mode commands post to the device's postctrl.htm, the same page that the lock,
		// unlock and scan methods below return.
		if(StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null){
			return "http://"+StaticDatas.deviceData.getIp()+":"+StaticDatas.deviceData.getPort()+"/postctrl.htm";
		}else{
				return StaticDatas.ServerIP+"/app/remotectrl.as";
		}
	}
	
	/**
	 * 安防远程断电地址
	 */
	public static String getRemoteSwitchLockURL(){
		// Returns the same LAN URL as getPostCMDURL; only the WAN path differs.
		if(StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null){
			return "http://"+StaticDatas.deviceData.getIp()+":"+StaticDatas.deviceData.getPort()+"/postctrl.htm";
		}else{
				return StaticDatas.ServerIP+"/app/personal/remoteSwitchLock.as";
		}
	}
	
	/**
	 * 安防异常解锁地址
	 */
	public static String getSwitchUnlockURL(){
		// Returns the same LAN URL as getPostCMDURL; in WAN mode it returns the server's
		// abnormal-unlock path.
		if(StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null){
			return "http://"+StaticDatas.deviceData.getIp()+":"+StaticDatas.deviceData.getPort()+"/postctrl.htm";
		}else{
				return StaticDatas.ServerIP+"/app/personal/abnormalSwitchUnlock.as";
		}
	}
	
	/**
	 * realtime.xml 开关地址
	 */
	public static String getRealTimeURL(){//获取当前开关列表
		// LAN reads the device's realtime.xml; WAN queries the server's channels endpoint.
		if(StaticDatas.WanORLan.equals("LAN")  && StaticDatas.deviceData != null){
			return "http://"+StaticDatas.deviceData.getIp()+":"+StaticDatas.deviceData.getPort()+"/realtime.xml";
		}else{
				return StaticDatas.ServerIP+"/app/query/channels.as";
		}
	}
	
	/**
	 * devices.xml 设备数据地址
	 */
	public static String getDevicesURL(){//获取设备相关数据
		// ElectricAppliance polls this every few seconds, so its choice follows any mode switch
		// between passes.
		if(StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null){
			return "http://"+StaticDatas.deviceData.getIp()+":"+StaticDatas.deviceData.getPort()+"/devices.xml";
		}else{
				return StaticDatas.ServerIP+"/app/query/devices.as";
		}
	}
	
	
	/**
	 * alarm.xml 告警地址
	 */
	public static String getAlarmURL(){
		if(StaticDatas.WanORLan.equals("LAN")  && StaticDatas.deviceData != null){
			return "http://"+StaticDatas.deviceData.getIp()+":"+StaticDatas.deviceData.getPort()+"/alarm.xml";
		}else{
				return StaticDatas.ServerIP+"/app/query/alarms.as";
		}
	}
	
	
	
	/**
	 * timer.xml 定时器地址
	 */
	public static String getTimerURL(){
		if(StaticDatas.WanORLan.equals("LAN")  && StaticDatas.deviceData != null){
			return "http://"+StaticDatas.deviceData.getIp()+":"+StaticDatas.deviceData.getPort()+"/timer.xml";
		}else{
				return StaticDatas.ServerIP+"/app/query/timers.as";
		}
	}
	
	/**
	 * Always the server, whatever WanORLan or the device selection is; the save method below
	 * behaves the same way.
	 */
	public static String getqueryCompensationPowerURL(){
		return  StaticDatas.ServerIP+"/app/queryCompensationPower.as";
	}
	public static String getsaveCompensationPowerURL(){
		return  StaticDatas.ServerIP+"/app/saveCompensationData.as";
	}
	/**
	 * powercompute.xml 功率地址
	 */
	public static String getPowerURL(){//实时功率\电流\电压
		// Uses a fall-through return instead of else, with the same result as the other LAN/WAN
		// pairs.
		if(StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null){
			return "http://"+StaticDatas.deviceData.getIp()+":"+StaticDatas.deviceData.getPort()+"/powercompute.xml";
		}
		return  StaticDatas.ServerIP+"/app/query/powers.as";
	}
	
	/**
	 * config.xml -- 漏电检测地址
	 */
	public static String getLeakDataURL(){//漏电检测
		if(StaticDatas.WanORLan.equals("LAN")  && StaticDatas.deviceData != null){
			return "http://"+StaticDatas.deviceData.getIp()+":"+StaticDatas.deviceData.getPort()+"/config.xml";
		}
		return  StaticDatas.ServerIP+"/app/query/configs.as";
	}
	
	
	
	
	/**
	 * postctrl.htm
	 */
	public static String getPostctrlURL(){
		// Requires a selected device: StaticDatas.deviceData is dereferenced without a check, so a
		// null selection throws NullPointerException, and WAN mode is ignored.
		return "http://"+StaticDatas.deviceData.getIp()+":"+StaticDatas.deviceData.getPort()+"/postctrl.htm";
	}
	
	/**
	 * 天气地址
	 * @param s 城市代码
	 */
	public static String getWeatherURL(String s){
		// Appends the city code, unencoded, to a fixed public weather endpoint; the result depends
		// on neither ServerIP nor the device.
		return "http://t.weather.sojson.com/api/weather/city/"+s;
	}
	
	
	
	    /***
		 * 登页注销
		 */
		public static String getLogoutURL(){
			// ServerIP is prepended as-is here and below, so it must carry the scheme and host,
			// while each fixed path supplies the leading slash.
			return StaticDatas.ServerIP+"/app/logout.as";
		}
	
	
	//**************************  能耗用电数据 start  **********************************//	
		
		public static String getPowerHourURL(){//时
			// Hourly and daily energy, like the voltage history below, switch between a device XML
			// file and a server query of the same name.
			if(StaticDatas.WanORLan.equals("LAN")  && StaticDatas.deviceData != null){
				return "http://"+StaticDatas.deviceData.getIp()+":"+StaticDatas.deviceData.getPort()+"/hourPowers.xml";
			}else{
				return  StaticDatas.ServerIP+"/app/query/hourPowers.as";
			}
		}
		
		public static String getPowerDayURL(){//日
			if(StaticDatas.WanORLan.equals("LAN")  && StaticDatas.deviceData != null){
				return "http://"+StaticDatas.deviceData.getIp()+":"+StaticDatas.deviceData.getPort()+"/dayPowers.xml";
			}else{
				return  StaticDatas.ServerIP+"/app/query/dayPowers.as";
			}
		}
		
	//**************************  能耗用电数据 END  **********************************//	
		
	//**************************  电压历史记录 start  **********************************//	
		
		public static String getVoltageHourURL(){//时
			if(StaticDatas.WanORLan.equals("LAN")  && StaticDatas.deviceData != null){
				return "http://"+StaticDatas.deviceData.getIp()+":"+StaticDatas.deviceData.getPort()+"/hourVoltages.xml";
			}else{
				return  StaticDatas.ServerIP+"/app/query/hourVoltages.as";
			}
		}
		
		public static String getVoltageDayURL(){//日
			if(StaticDatas.WanORLan.equals("LAN")  && StaticDatas.deviceData != null){
				return "http://"+StaticDatas.deviceData.getIp()+":"+StaticDatas.deviceData.getPort()+"/dayVoltages.xml";
			}else{
				return  StaticDatas.ServerIP+"/app/query/dayVoltages.as";
			}
		}
		
	//**************************  电压历史记录 END  **********************************//	
		
		
		
		
		
		/**
		 * 账号登陆
		 */
		public static String getAccountLoginURL(){
			return StaticDatas.ServerIP+"/app/login.as";
		}
		
		
		/**
		 * These uptown alarm, voltage and power aggregates have server URLs only.
		 */
		public static String getUptownAlarmsURL(){
			return  StaticDatas.ServerIP+"/app/query/uptownAlarms.as";
		}

		public static String getUptownMonthAlarmsURL(){
			return  StaticDatas.ServerIP+"/app/query/uptownMonthAlarms.as";
		}
	
		
		public static String getUptownHoursOfDayVoltageURL(){
			return StaticDatas.ServerIP+"/app/query/uptownHoursOfDayVoltage.as";
		}
		
		public static String getUptownDaysOfMonthVoltageURL(){
			return StaticDatas.ServerIP+"/app/query/uptownDaysOfMonthVoltage.as";
		}
		
		
		public static String getUptownHoursOfDayPowerURL(){
			return StaticDatas.ServerIP+"/app/query/uptownHoursOfDayPower.as";
		}
		
		
		
		/**
		 * 发送短信验证码
		 */
		public static String getIdentifyURL(){
			
			return StaticDatas.ServerIP+"/app/sms/identify2.as";
		}
		
		 /**
         * 注册新用户
         */
        public static String getRegUserURL(){
                
                return StaticDatas.ServerIP+"/app/personal/normal/reg.as";
        }

        /**
         * Returns the same path as getUserRegisterCancelURL below.
         */
        public static String getRegAfterUserURL() {
                return StaticDatas.ServerIP+"/app/personal/user/registerAfterCancel.as";
        }
        
        public static String getPwdChgURL(){//修改密码
            return StaticDatas.ServerIP+"/app/personal/normal/pwdchg.as";    
        }
        
        public static String getUserLoginURL(){//个人账户登录
            return StaticDatas.ServerIP+"/app/personal/normal/login.as";
        }
        
        public static String getThirdPartyLoginURL(){//第三方登錄
            return StaticDatas.ServerIP+"/app/personal/thirdparty/login.as";
        }
        
        public static String getUserCancelURL(){//注销
            return StaticDatas.ServerIP+"/app/personal/user/cancel.as";
        }
        
        public static String getUserRecallCancelURL(){//撤销注销
            return StaticDatas.ServerIP+"/app/personal/user/recallCancel.as";
        }
        
        public static String getUserRegisterCancelURL(){//注册后注销
            return StaticDatas.ServerIP+"/app/personal/user/registerAfterCancel.as";
        }
        
        public static String getUserInfoURL(){//获取用户信息（个人账户）
            return StaticDatas.ServerIP+"/app/personal/user/info.as";
        }
        
        public static String getModifyUserInfoURL(){//修改用户信息（个人账户）
            return StaticDatas.ServerIP+"/app/personal/user/modify.as";
        }
        public static String getUploadIconURL(){//修改个人头像
            return StaticDatas.ServerIP+"/app/personal/user/icon/upload.as";
        }
        //---------------------------------个人账户相关
        
        public static String getUserDevicesURL(){//获取设备列表（个人账户）
            // Lists the devices bound to the personal account on the server.
            return StaticDatas.ServerIP+"/app/personal/box/list.as";
        }
        
        public static String getAddDeviceURL(){//添加设备
            return StaticDatas.ServerIP+"/app/personal/box/add.as";
        }
        
        
        public static String getDeleteDeviceURL(){//删除设备
            return StaticDatas.ServerIP+"/app/personal/box/del.as";
        }
        
        public static String getModDeviceURL(){//修改设备
            return StaticDatas.ServerIP+"/app/personal/box/mod.as";
        }
        
        /**
         * 获取添加的WiFi
         */
        public static String getWifisURL(){
        	// Device-only, like getPostctrlURL; a null deviceData throws here as well.
        	return "http://"+StaticDatas.deviceData.getIp()+":"+StaticDatas.deviceData.getPort()+"/wifis.xml";
        }
        
        
        /**
         * 扫描开关
         */
        public static String getSWITCH_SCANURL(){
        	// Builds the same URL as getPostctrlURL.
        	return "http://"+StaticDatas.deviceData.getIp()+":"+StaticDatas.deviceData.getPort()+"/postctrl.htm";
        }

        /**
         * 分享设备
         */
        public static String getSaveDeviceShare(){
            return StaticDatas.ServerIP+"/app/personal/saveDeviceShare.as";
        }

        /**
         * 获取组合场景接口
         */
        public static String getCombineScene(){
            // The scene list, detail, save and delete endpoints share one server path prefix.
            return StaticDatas.ServerIP+"/app/personal/combine/scene/list.as";
        }


        /**
         * 组合场景十六进制值接口
         */
        public static String getCombineSceneDetail(){
            return StaticDatas.ServerIP+"/app/personal/combine/scene/detail.as";
        }

        /**
         * 保存场景--新增组合
         */
        public static String getCombineSave(){
            return StaticDatas.ServerIP+"/app/personal/combine/scene/save.as";
        }

        /**
         * 删除组合场景
         */
        public static String getCombineDelete(){
            return StaticDatas.ServerIP+"/app/personal/combine/scene/delete.as";
        }


        /***
         * 版本更新信息
         */
        public static String getAppVersion(){
            // A fixed absolute HTTPS address, independent of ServerIP, so version checks go to the
            // same host in LAN and WAN mode.
            return "https://v5.update.example/app/query/appVersion.as";
        }


}
