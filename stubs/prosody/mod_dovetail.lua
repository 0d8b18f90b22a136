-- mod_dovetail.lua -- stands in for the app's chat-server side logic (test stand-in, not production).
--
-- Loaded on VirtualHost "server". It does:
--  a) server acknowledgement: every chat message with a body and an id that a local client
--     sends gets a chat message back from "server" with body
--     {"ServerAcknowledgement":"received","packid":"<id>"}; the id is recorded as "2";
--  b) delivery: a message whose body is the client receipt marks its id as "1";
--  c) rosters: the web stand-in (stubs/dovetail) says who is whose contact; contacts are put in
--     each other's rosters with subscription "both" (roster push + presence exchange if online);
--  d) presence replay: a session that is already available and sends another available
--     presence without 'to' gets its online contacts' presence again (by probing them);
--  e) a small JSON-over-HTTP API for the web stand-in, under /dovetail on the http port
--     (loopback only, see prosody.cfg.lua.in):
--       POST /dovetail/account         {"user":U,"password":P}   create (or re-password) an account
--       POST /dovetail/account/delete  {"user":U}                delete the account
--       POST /dovetail/contacts        {"U1":["U2",...],...}     set each listed user's contacts
--       GET  /dovetail/online?user=U                              {"online":true|false}
--       GET  /dovetail/status?ids=a,b                             {"a":"1","b":"0"}
--       POST /dovetail/message         {"from":U,"to":U2,"body":B}  sends a chat message, {"id":ID}
--     (users are node parts; the domain is this host)

local st = require "util.stanza";
local json = require "util.json";
local new_id = require "util.id".medium;
local usermanager = require "core.usermanager";
local rostermanager = require "core.rostermanager";
local core_post_stanza = prosody.core_post_stanza;
local bare_sessions = prosody.bare_sessions;

local host = module.host;
local host_session = prosody.hosts[host];
local RECEIPT = "client_receipt_d0vet@il@server/Client";

local states = {}; -- packet id -> "2" (taken by the server) or "1" (delivered to the recipient)

---------- a) and b): acknowledgements and receipts ----------
local function on_client_message(event)
	local origin, stanza = event.origin, event.stanza;
	if origin.type ~= "c2s" then return; end
	local body, id = stanza:get_child_text("body"), stanza.attr.id;
	if not body or not id then return; end
	if body == RECEIPT then
		states[id] = "1";
		module:log("debug", "receipt for %s", id);
		return;
	end
	if stanza.attr.type ~= "chat" then return; end
	if states[id] ~= "1" then states[id] = "2"; end
	local ack = '{"ServerAcknowledgement":"received","packid":' .. json.encode(id) .. '}';
	origin.send(st.message({ from = host, to = origin.full_jid, type = "chat", id = new_id() })
		:tag("body"):text(ack));
end
module:hook("pre-message/bare", on_client_message);
module:hook("pre-message/full", on_client_message);
module:hook("pre-message/host", on_client_message);

---------- c): contacts as rosters ----------
local function bare(user) return user .. "@" .. host; end

local function online_sessions(user)
	local u = bare_sessions[bare(user)];
	return u and u.sessions or {};
end

-- Makes user's roster hold exactly the given contacts (set of bare JIDs), all "both".
-- Returns the lists of added and removed JIDs.
local function set_roster(user, wanted)
	local roster = rostermanager.load_roster(user, host);
	local added, removed = {}, {};
	for jid in pairs(roster) do
		if jid and not wanted[jid] then roster[jid] = nil; table.insert(removed, jid); end
	end
	for jid in pairs(wanted) do
		local item = roster[jid];
		if jid ~= bare(user) and not (item and item.subscription == "both") then
			roster[jid] = { subscription = "both", groups = {} };
			table.insert(added, jid);
		end
	end
	if #added + #removed > 0 then
		rostermanager.save_roster(user, host, roster);
		for _, jid in ipairs(added) do rostermanager.roster_push(user, host, jid); end
		for _, jid in ipairs(removed) do rostermanager.roster_push(user, host, jid); end
	end
	return added, removed;
end

local function set_contacts(map)
	local changes = {};
	for user, contacts in pairs(map) do
		if usermanager.user_exists(user, host) then
			local wanted = {};
			for _, c in ipairs(contacts) do wanted[bare(c)] = true; end
			local added, removed = set_roster(user, wanted);
			changes[user] = { added = added, removed = removed };
		end
	end
	-- after all rosters are set: let online contacts see each other
	for user, ch in pairs(changes) do
		for _, jid in ipairs(ch.added) do
			if bare_sessions[jid] then -- the new contact is online: probe user on its behalf
				core_post_stanza(host_session, st.presence({ type = "probe", from = jid, to = bare(user) }));
			end
		end
		for _, jid in ipairs(ch.removed) do
			if bare_sessions[jid] then
				for _, s in pairs(online_sessions(user)) do
					core_post_stanza(host_session, st.presence({ type = "unavailable", from = s.full_jid, to = jid }));
				end
			end
		end
	end
end

---------- d): presence replay ----------
module:hook("pre-presence/bare", function(event)
	local origin, stanza = event.origin, event.stanza;
	if origin.type ~= "c2s" or stanza.attr.to or stanza.attr.type or not origin.presence then return; end
	local probe = st.presence({ type = "probe", from = origin.full_jid });
	for jid, item in pairs(origin.roster or {}) do
		if jid and (item.subscription == "both" or item.subscription == "to") and bare_sessions[jid] then
			probe.attr.to = jid;
			module:log("debug", "replaying presence of %s to %s", jid, origin.full_jid);
			core_post_stanza(host_session, st.clone(probe));
		end
	end
end);

---------- e): HTTP API for the web stand-in ----------
module:depends("http");

local function reply(event, code, obj)
	event.response.status_code = code;
	event.response.headers.content_type = "application/json";
	return json.encode(obj);
end

local function query_param(event, name)
	local q = event.request.url.query or "";
	local v = q:match("^" .. name .. "=([^&]*)") or q:match("&" .. name .. "=([^&]*)") or "";
	return (v:gsub("%+", " "):gsub("%%(%x%x)", function(h) return string.char(tonumber(h, 16)); end));
end

local function body_of(event)
	return json.decode(event.request.body or "") or {};
end

module:provides("http", {
	route = {
		["POST /account"] = function(event)
			local req = body_of(event);
			if not req.user or not req.password then return reply(event, 400, { error = "user and password needed" }); end
			local ok, err;
			if usermanager.user_exists(req.user, host) then
				ok, err = usermanager.set_password(req.user, req.password, host, nil);
			else
				ok, err = usermanager.create_user(req.user, req.password, host);
			end
			if not ok then return reply(event, 500, { error = tostring(err) }); end
			return reply(event, 200, { ok = true });
		end;
		["POST /account/delete"] = function(event)
			local req = body_of(event);
			if not req.user or not usermanager.user_exists(req.user, host) then
				return reply(event, 404, { error = "no such user" });
			end
			usermanager.delete_user(req.user, host);
			if host_session.roster_cache then host_session.roster_cache:set(bare(req.user), nil); end
			return reply(event, 200, { ok = true });
		end;
		["POST /contacts"] = function(event)
			set_contacts(body_of(event));
			return reply(event, 200, { ok = true });
		end;
		["GET /online"] = function(event)
			local u = bare_sessions[bare(query_param(event, "user"))];
			return reply(event, 200, { online = (u ~= nil and next(u.sessions) ~= nil) });
		end;
		["GET /status"] = function(event)
			local out = {};
			for id in query_param(event, "ids"):gmatch("[^,]+") do
				out[id] = states[id] or "0";
			end
			return reply(event, 200, out);
		end;
		["POST /message"] = function(event)
			local req = body_of(event);
			if not req.from or not req.to or not req.body then return reply(event, 400, { error = "from, to, body needed" }); end
			local id = new_id();
			core_post_stanza(host_session, st.message({ from = bare(req.from), to = bare(req.to), type = "chat", id = id })
				:tag("body"):text(req.body));
			return reply(event, 200, { id = id });
		end;
	};
});
