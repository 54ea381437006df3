/*
 * Builds a fixed sample EssentialInfoEntity with one contact and returns it serialized to JSON by
 * Gson. Each call creates fresh objects, so the output depends only on the hardcoded values.
 */
package com.welravio.app.shitai.bean.test;

import com.google.gson.Gson;

import java.util.ArrayList;

public class DataUtils {

	public static String getEssentialInfoEntityJsonString() {
		EssentialInfoEntity essentialInfoEntity = new EssentialInfoEntity();
		essentialInfoEntity.setId("0");
		essentialInfoEntity.setCompanyName("合肥来一发公司");
		essentialInfoEntity.setCompanyPhone("16328");
		essentialInfoEntity.setMarriage(0);
		essentialInfoEntity.setUserSex(1);
		EssentialInfoEntity.ContactsInfoBean contactsInfoBean = new EssentialInfoEntity.ContactsInfoBean();
		contactsInfoBean.setId("0");
		contactsInfoBean.setName("name");
		// The phone number is a long, so Gson writes it as a JSON number, not a string.
		contactsInfoBean.setPhoneNo(12423324L);
		contactsInfoBean.setRelation(1);

		// A one-element list is attached so the JSON carries a contactsInfo array rather than
		// null.
		ArrayList<EssentialInfoEntity.ContactsInfoBean> contactsInfoBeen = new ArrayList<EssentialInfoEntity.ContactsInfoBean>();
		contactsInfoBeen.add(contactsInfoBean);

		essentialInfoEntity.setContactsInfo(contactsInfoBeen);
		return new Gson().toJson(essentialInfoEntity);
	}
}
