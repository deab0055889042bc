CREATE TABLE Devices (
	index_id INTEGER PRIMARY KEY AUTOINCREMENT,
	userId TEXT,
	deviceId TEXT,
	passWork TEXT,
	name TEXT,
	city TEXT
);
CREATE TABLE autoDevice (
	index_id INTEGER PRIMARY KEY AUTOINCREMENT,
	userId TEXT,
	deviceId TEXT,
	passWork TEXT,
	name TEXT,
	city TEXT
);
CREATE TABLE Channels (
	index_id INTEGER PRIMARY KEY AUTOINCREMENT,
	userId TEXT,
	deviceId TEXT,
	channelId TEXT,
	control INTEGER,
	visibility INTEGER,
	totalRoadId TEXT
);
CREATE TABLE ControlChannels (
	index_id INTEGER PRIMARY KEY AUTOINCREMENT,
	userId TEXT,
	deviceId TEXT,
	channelId TEXT
);
CREATE TABLE Leaks (
	index_id INTEGER PRIMARY KEY AUTOINCREMENT,
	deviceId TEXT,
	state INTEGER,
	day TEXT,
	hour TEXT,
	minutes TEXT,
	autoDate TEXT,
	manualState INTEGER,
	manualDate TEXT
);
CREATE TABLE ControlSwitchs (
	index_id INTEGER PRIMARY KEY AUTOINCREMENT,
	userId TEXT,
	deviceId TEXT,
	channelId TEXT,
	name TEXT,
	oc INTEGER,
	enablectrl INTEGER
);
CREATE TABLE Wiring (
	index_id INTEGER PRIMARY KEY AUTOINCREMENT,
	deviceId TEXT,
	channelId TEXT,
	totalChannelId TEXT
);
CREATE TABLE Macs (
	index_id INTEGER PRIMARY KEY AUTOINCREMENT,
	deviceId TEXT,
	time TEXT
);
CREATE TABLE Executes (
	index_id INTEGER PRIMARY KEY AUTOINCREMENT,
	deviceId TEXT,
	name TEXT
);
CREATE TABLE ExecuteChannels (
	index_id INTEGER PRIMARY KEY AUTOINCREMENT,
	deviceId TEXT,
	executeID TEXT,
	channels TEXT,
	channelsName TEXT,
	status TEXT
)
