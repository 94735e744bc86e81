/*
 * Turns a batch of ae records into prompt messages inside conversations. The override a(key,
 * entries, type) only gathers each entry's g() id into d_3, and a(entries, callback) then fetches
 * user info for all those ids through o.a before doing any work. When the fetched list matches d_3
 * in size, entries are grouped by key. Each group goes through the private a(key, entries), which
 * resolves the conversation and sender and builds one PromptContent message per entry. The
 * constructor flag c selects per-message dispatch through a_2 or one OfflineMessageEvent per
 * conversation. Ids must be collected before the callback runs, since the size check compares
 * against d_3.
 */
package cn.jpush.im.android.helpers.b;

import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.content.PromptContent;
import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.c.b.g.ae;
import cn.jpush.im.android.d.b_2;
import cn.jpush.im.android.d.k;
import cn.jpush.im.android.e.j;
import cn.jpush.im.android.e.o;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class h extends b {

	private static final String b;
	/**
	 * A LinkedHashSet, so repeated sender ids are kept once and stay in first-seen order; its size
	 * is what the user-info result must match.
	 */
	private Set<Long> d_3 = new LinkedHashSet<Long>();
	private boolean c;
	private static final String z[];

	static {
		// string table, each entry XOR-decoded with a five-value key
		String[] encoded = { "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				int key;
				switch (pos % 5) {
				case 0:
					key = 82;
					break;
				case 1:
					key = 22;
					break;
				case 2:
					key = 83;
					break;
				case 3:
					key = 92;
					break;
				default:
					key = 12;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ key);
			}
			decoded[index] = new String(chars).intern();
		}
		z = decoded;

		// Log tag passed to j.f and j.d.
		b = h.class.getSimpleName();
	}

	public h(boolean collect) {
		this.c = collect;
	}

	static boolean a(int code) {
		return code == 999;
	}

	/**
	 * Only collects ids here; the entries themselves are processed later by a(List,
	 * BasicCallback).
	 */
	@Override
	protected final void a(String key, List<ae> entries, int type) {
		Iterator entryIterator = entries.iterator();

		while (entryIterator.hasNext()) {
			ae entry = (ae) entryIterator.next();
			this.d_3.add(entry.g());
		}
	}

	private void a(String key, List<ae> entries) {
		String[] parts = key.split("");
		cn.jpush.im.android.b.h groupUser = null;
		cn.jpush.im.android.b.c conversation = null;
		// With more than one part, the first part is parsed as a user id and the conversation is
		// found by that user's name and app key; otherwise the first part goes straight to b_2's
		// id lookup. Long.parseLong throws on non-numeric text.
		if (parts.length > 1) {
			groupUser = k.a().a(Long.parseLong(parts[0]));
			if (groupUser != null) {
				conversation = b_2.a().a(groupUser.getUserName(), groupUser.getAppKey());
			}
		} else {
			conversation = b_2.a().a(Long.parseLong(parts[0]));
		}

		List messages;
		// No conversation found means the whole group is dropped without messages.
		if (conversation != null) {
			messages = new ArrayList();
			Iterator entryIterator = entries.iterator();

			ae entry;
			while (entryIterator.hasNext()) {
				entry = (ae) entryIterator.next();
				j.f(b, new StringBuilder(z[1]).append(entry.c())
						.toString());
				cn.jpush.im.android.b.h sender = null;
				// A multi-part key reuses the same user as sender for every entry, while a
				// single-part key looks up each entry's own g() id.
				if (parts.length > 1) {
					sender = groupUser;
				} else {
					sender = k.a().a(entry.g());
				}

				String appKey = null;
				String displayName = null;
				String userName = null;
				if (sender != null) {
					displayName = sender.getDisplayName();
					userName = sender.getUserName();
					appKey = sender.getAppKey();
				}

				// If the sender is unknown, StringBuilder appends the text "null" for the display
				// name, and userName and appKey are passed as null.
				Message message = conversation.a(
						new PromptContent(new StringBuilder().append(displayName)
								.append(z[2]).toString(),
								PromptContent.PromptType.app_rprbs), "", userName, appKey,
						entry.x(), entry.c(), "");
				if (!this.c) {
					cn.jpush.im.android.common.a_2.a();
					cn.jpush.im.android.common.a_2.a(0, z[0], message);
				} else {
					messages.add(message);
				}
			}

			// The list is only filled when c is true, so the event is posted only in collect mode.
			if (!messages.isEmpty()) {
				EventBus.getDefault().post(
						new OfflineMessageEvent(conversation, messages));
				return;
			} else {
				return;
			}
		} else {
			return;
		}

	}

	@Override
	protected final void a(final List<ae> entries, final BasicCallback callback) {
		// Reads the first entry, so entries must not be empty. In non-collect mode a true result
		// from d.a ends early with code 0 and no messages.
		if (!this.c
				&& cn.jpush.im.android.d.d.a().a(0L, entries.get(0).c())) {
			j.d(h.b,
					new StringBuilder(z[4])
							.append(entries.get(0).c()).toString());
			cn.jpush.im.android.e.d.a(callback, 0, z[0]);
		} else {
			o.a(this.d_3, new GetUserInfoListCallback() {

				// The callback has its own string table, built the same way with different keys; z
				// here means this table and h.z means the outer one.
				private static final String z[];

				static {
					// string table, each entry XOR-decoded with a five-value key
					String[] encoded = { "", "" };
					String[] decoded = new String[encoded.length];
					for (int index = 0; index < encoded.length; index++) {
						char[] chars = encoded[index].toCharArray();
						for (int pos = 0; pos < chars.length; pos++) {
							int key;
							switch (pos % 5) {
							case 0:
								key = 72;
								break;
							case 1:
								key = 116;
								break;
							case 2:
								key = 82;
								break;
							case 3:
								key = 59;
								break;
							default:
								key = 48;
								break;
							}
							chars[pos] = (char) (chars[pos] ^ key);
						}
						decoded[index] = new String(chars).intern();
					}
					z = decoded;
				}

				@Override
				public final void gotResult(int code, String description,
						List<UserInfo> users) {
					// Success needs one UserInfo per collected id; for example, 3 ids in d_3 with
					// 2 users returned goes to the 871105 branch.
					if (users != null
							&& (users == null || users.size() == h.this.d_3
									.size())) {
						HashMap groups = new HashMap();
						Iterator iterator = entries.iterator();

						while (iterator.hasNext()) {
							ae entry = (ae) iterator.next();
							StringBuilder builder;
							String groupKey;
							// Entries with v() of 0 are keyed by g() plus a suffix; others by v()
							// alone. For example, v=7 gives key "7" no matter what g() is.
							if (entry.v() == 0L) {
								builder = new StringBuilder();
								builder.append(entry.g());
								builder.append(h.z[3]);
								groupKey = builder.toString();
							} else {
								builder = new StringBuilder();
								builder.append(entry.v());
								groupKey = builder.toString();
							}

							List group = (List) groups.get(groupKey);
							if (group == null) {
								group = new ArrayList();
							}

							group.add(entry);
							groups.put(groupKey, group);
						}

						// HashMap iteration, so the order in which groups are processed is not
						// defined.
						iterator = groups.entrySet().iterator();

						while (iterator.hasNext()) {
							Map.Entry groupEntry = (Map.Entry) iterator
									.next();
							h.this.a(
									(String) groupEntry.getKey(),
									(List) groupEntry.getValue());
							// Called after each group is turned into messages, passing that
							// group's entries.
							cn.jpush.im.android.d.d.a().b(0L,
									(Collection) groupEntry.getValue());
						}

						cn.jpush.im.android.e.d.a(callback, 0, z[0]);
					} else {
						cn.jpush.im.android.e.d.a(callback, 871105, z[1]);
					}
				}
			});
		}

	}
}
