-- The results of DynamicProcess, one row for n, c and d; the columns in the
-- order of DynamicProcess.save's insert
CREATE TABLE IF NOT EXISTS dynamic_process (
	ns VARCHAR(255),
	stoch_stable TEXT,
	efficient TEXT,
	eff_stable TEXT,
	eff_stoch_stable TEXT,
	label VARCHAR(255),
	pw_stable TEXT,
	pw_stoch_stable TEXT,
	strong_stable TEXT,
	n INT,
	total_cost DOUBLE,
	d DOUBLE,
	c DOUBLE,
	value DOUBLE,
	m DOUBLE
);
